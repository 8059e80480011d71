/*
 * Receives the outcome of a bitmap load: either the bitmap with its ImageInfo, path and optional
 * prompt, or the failure exception.
 */
package callback;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import model.ImageInfo;

public interface BitmapCallback {

    void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull ImageInfo source, @NonNull String path, @Nullable String prompt);

    void onFailure(@NonNull Exception e);
}
