/*
 * Animates two sine waves across the view. A posted Runnable advances a shared phase every 30 ms
 * and redraws, and onDraw strokes a yellow wave shifted by +phase and a white one at 60 % of its
 * height shifted by -phase, so the two drift apart. setSensitive sets the height of both.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two sine curves moving in opposite directions; their height follows the sensitivity (0..100 % of the half height).
 */
public class DoubleSinView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Reposts itself, so the loop runs until stopAnim removes it, advancing the phase about 10
     * radians per second.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            phase += 0.3f;
            invalidate();
            postDelayed(this, 30);
        }
    };
    private float phase;
    private int sensitive;

    public DoubleSinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setSensitive(int sensitive) {
        this.sensitive = Math.min(sensitive, 100);
        invalidate();
    }

    public void startAnim() {
        // Removing first keeps only one tick pending when startAnim is called twice.
        removeCallbacks(tick);
        post(tick);
    }

    public void stopAnim() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sensitivity 0..100 maps to 5/105..105/105 of the half height, so the waves never go
        // flat: height 200 with sensitive 50 gives a = 100*55/105 ≈ 52.
        float mid = getHeight() / 2f, a = mid * (5 + sensitive) / 105;
        drawSin(canvas, Color.YELLOW, a, phase);
        drawSin(canvas, Color.WHITE, a * 0.6f, -phase);
    }

    private void drawSin(Canvas canvas, int color, float a, float shift) {
        path.reset();
        for (int x = 0; x <= getWidth(); x += 4) {
            // The angle runs over 4π across the width, so each wave shows two full periods,
            // sampled every 4 px.
            float y = getHeight() / 2f + a * (float) Math.sin(x * 4 * Math.PI / getWidth() + shift);
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
