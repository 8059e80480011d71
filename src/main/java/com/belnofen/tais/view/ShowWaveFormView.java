/*
 * Keeps heights in data, as drawn points or as levels drained from audioList, and moves a read
 * index pos through them on a 40 ms tick. In live mode pos jumps to the newest point and only the
 * last POINTS points are kept. Otherwise pos advances one point per tick and, when loop is set,
 * wraps to the start. Each move redraws the view and reports data[pos] to the listener. The view
 * also takes points directly from a HandPaintView as its data listener.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a list of levels as a scrolling wave and reports the level at its read point as a gear.
 * Heights are kept as py; a provided level l (0..1, 1 loud) becomes py 1 - l.
 */
public class ShowWaveFormView extends View implements HandPaintView.OnTouchDataChangedListener {

    /**
     * py goes from 0 (top) to 1 (bottom).
     */
    public interface OnGearChangedListener {
        boolean onGearChanged(float py);
    }

    private static final int POINTS = 60;

    /**
     * Synchronized because levels may be added from any thread. step drains it under its lock,
     * since iterating a synchronized list needs that lock.
     */
    private final List<Float> audioList = Collections.synchronizedList(new ArrayList<>());
    private final List<Float> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
            postDelayed(this, 40);
        }
    };
    private OnGearChangedListener listener;
    private boolean onlyNeedData, drawing = true, loop;
    /**
     * -1 means nothing read yet, so the first step reads index 0.
     */
    private int pos = -1;

    public ShowWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    /**
     * Live data: the read point follows the newest level and only a screen of the past is kept.
     */
    public void setOnlyNeedData(boolean onlyNeedData) {
        this.onlyNeedData = onlyNeedData;
    }

    public void setOnGearChangedListener(OnGearChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls one point through the read point every 40 ms while drawing is on.
     */
    public void startDraw() {
        // Clears any pending tick first, so repeated calls leave at most one running. With drawing
        // off, no tick is posted.
        removeCallbacks(tick);
        if (drawing) {
            postDelayed(tick, 40);
        }
    }

    public void stopDraw() {
        removeCallbacks(tick);
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    public List<Float> getProvidedAudioList() {
        return audioList;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isLoop() {
        return loop;
    }

    public void reset() {
        audioList.clear();
        data.clear();
        pos = -1;
        invalidate();
    }

    public void pause() {
        stopDraw();
    }

    public void resume() {
        startDraw();
    }

    public void release() {
        stopDraw();
        // Drops the listener before reset, so no gear is reported after release.
        listener = null;
        reset();
    }

    @Override
    public void onTouchDataChanged(float py) {
        // Touch heights go straight into data, with no level conversion.
        data.add(py);
    }

    private void step() {
        // The old size shows, in live mode, whether this tick brought new points.
        int size = data.size();
        synchronized (audioList) {
            for (float level : audioList) {
                data.add(1 - level);
            }
            audioList.clear();
        }
        if (onlyNeedData) {
            // Live mode with nothing new skips the redraw and the report.
            if (data.size() == size) {
                return;
            }
            // Trims from the oldest end: with 75 points, the first 15 go and pos becomes 59.
            while (data.size() > POINTS) {
                data.remove(0);
            }
            pos = data.size() - 1;
        } else if (pos + 1 < data.size()) {
            pos++;
        } else if (loop && !data.isEmpty()) {
            pos = 0;
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            // The listener's boolean result is not used here.
            listener.onGearChanged(data.get(pos));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The vertical line marks the read point: the right edge in live mode, the middle
        // otherwise.
        float w = getWidth(), h = getHeight(), x0 = onlyNeedData ? w : w / 2;
        canvas.drawLine(x0, 0, x0, h, paint);
        path.reset();
        for (int i = 0; i < data.size(); i++) {
            // Point i sits (i - pos) steps from the read line, each step w/60: with w 600 and pos
            // 10, point 12 is drawn 20 px right of it.
            float x = x0 + (i - pos) * w / POINTS, y = data.get(i) * h;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
