/*
 * Supplies one shared ImageEngine for the picture picker. Every image request it receives, whether
 * grid, folder cover or full view, goes to ImageLoader with no error picture.
 */
package engine;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.sandy.guoguo.babylib.utils.ImageLoader;

/**
 * The picture picker's image engine: every picture it shows loads through ImageLoader.
 */
public class FileUtil {

    private static final ImageEngine ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView view) {
            // errorRes 0 means a failed load leaves the view as it was.
            ImageLoader.load(url, view, 0);
        }

        @Override
        public void loadImage(Context context, String url, ImageView view, SubsamplingScaleImageView longView, OnImageCompleteCallback callback) {
            ImageLoader.load(url, view, 0);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView view) {
            ImageLoader.load(url, view, 0);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView view) {
            ImageLoader.load(url, view, 0);
        }
    };

    public static ImageEngine getEngine() {
        return ENGINE;
    }
}
