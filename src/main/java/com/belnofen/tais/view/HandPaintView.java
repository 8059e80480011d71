package com.belnofen.tais.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the path of a finger and hands each height to its data listener.
 * Every TICK ms while pressed it hands the finger's height; after release, in float mode it keeps handing the last
 * height, in loop mode it replays the stroke's heights over and over, else it rests.
 * The owner feeds the touches through addTouchPoint / endTouch.
 */
public class HandPaintView extends View {

    public static final long TICK = 50;

    /**
     * Receives each height the finger draws, as py from 0 (top) to 1 (bottom).
     */
    public interface OnTouchDataChangedListener {
        void onTouchDataChanged(float py);
    }

    public interface OnTouchChangedListener {
        void onTouchPressed();

        void onTouchReleased();
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> stroke = new ArrayList<>();
    private OnTouchDataChangedListener dataListener;
    private OnTouchChangedListener touchListener;
    private boolean pressed, ticking, isFloat, loop;
    private float py;
    private int loopIndex;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float value = py;
            if (pressed) {
                stroke.add(py);
            } else if (!isFloat) {
                if (!loop || stroke.isEmpty()) {
                    ticking = false;
                    return;
                }
                value = stroke.get(loopIndex++ % stroke.size());
            }
            if (dataListener != null) {
                dataListener.onTouchDataChanged(value);
            }
            postDelayed(this, TICK);
        }
    };

    public HandPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setOnTouchDataChangedListener(OnTouchDataChangedListener listener) {
        dataListener = listener;
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        touchListener = listener;
    }

    public void addTouchPoint(float x, float y) {
        py = Math.min(1, Math.max(0, y / Math.max(1, getHeight())));
        if (!pressed) {
            pressed = true;
            path.reset();
            path.moveTo(x, y);
            stroke.clear();
            if (touchListener != null) {
                touchListener.onTouchPressed();
            }
            if (!ticking) {
                ticking = true;
                tick.run();
            }
        } else {
            path.lineTo(x, y);
        }
        invalidate();
    }

    public void endTouch() {
        pressed = false;
        loopIndex = 0;
        if (touchListener != null) {
            touchListener.onTouchReleased();
        }
    }

    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * Claims the press so the owner's touch listener hears the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
        ticking = false;
    }
}
