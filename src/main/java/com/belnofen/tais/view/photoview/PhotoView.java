/*
 * Shows an image fitted to the view and scales the whole view with a pinch. The scale is kept
 * between 1 and 4. Two-finger gestures are consumed here, and single touches go to the normal
 * image view handling.
 */
package com.belnofen.tais.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that fits the screen and zooms with two fingers, between its fitted size and four times that.
 */
public class PhotoView extends AppCompatImageView {

    private final ScaleGestureDetector scaleDetector;

    private float scale = 1f;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale is clamped after each step: 3.5 times a factor of 1.5 gives 4, not
                // 5.25.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                // Scales the view itself, around its pivot, rather than the image matrix.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The detector sees every event, but only multi-pointer events are claimed without the
        // default handling.
        return event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
