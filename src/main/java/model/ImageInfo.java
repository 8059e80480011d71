package model;

/**
 * What is known of a loaded picture, handed to BitmapCallback.onBitmapLoaded beside the bitmap.
 */
public class ImageInfo {
}
