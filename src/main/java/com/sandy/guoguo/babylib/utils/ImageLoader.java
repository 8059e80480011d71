package com.sandy.guoguo.babylib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from an http(s) URL or a file path on a background thread and shows it on the main thread; on
 * failure the view shows errorRes when it is not 0.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(String url, ImageView view, int errorRes) {
        new Thread(() -> {
            Bitmap bitmap = decode(url);
            view.post(() -> {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (errorRes != 0) {
                    view.setImageResource(errorRes);
                }
            });
        }).start();
    }

    public static Bitmap decode(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url);
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
