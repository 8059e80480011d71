/*
 * Collects the levels of the current stroke from HandPaintView and, on done, saves them as a
 * comma-joined string in LocalWaveListActivity's wave preferences, keyed by the current time in
 * milliseconds. The touch listener feeds every action but up into the view as a point and ends the
 * stroke on up. The view's press callback clears the list, so only the last stroke is kept.
 */
package com.belnofen.tais.ui.wave;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.view.HandPaintView;
import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a wave with the finger: each stroke replaces the wave, whose levels (0 bottom..20 top, one per
 * HandPaintView.TICK) are kept on the device when done. With "_NEED_WAVE_DATA" the wave goes back as "_CONTENT".
 */
public class HandPaintWaveActivity extends BaseActivity {

    /**
     * Holds one level per point the view reports, in drawing order; it is cleared when a new
     * stroke starts.
     */
    private final List<Integer> levels = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_paint_wave;
    }

    @Override
    protected int getTitleId() {
        return R.string.hand_paint;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        TextView done = findView(R.id.toolbarRight);
        done.setText(R.string.complete);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(v -> done());
        HandPaintView paintView = findView(R.id.handPaintView);
        // py runs from 0 at the top to 1 at the bottom, so py 0 gives 20, py 0.5 gives 10 and py
        // 0.33 rounds 13.4 to 13.
        paintView.setOnTouchDataChangedListener(py -> levels.add(Math.round((1 - py) * 20)));
        paintView.setOnTouchChangedListener(new HandPaintView.OnTouchChangedListener() {
            @Override
            public void onTouchPressed() {
                levels.clear();
            }

            @Override
            public void onTouchReleased() {
            }
        });
        // Returning false passes the event on to the view's own handling; every action but up,
        // cancel included, adds a point.
        paintView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                paintView.endTouch();
            } else {
                paintView.addTouchPoint(event.getX(), event.getY());
            }
            return false;
        });
    }

    private void done() {
        // Without a stroke there is nothing to save, and the screen stays open.
        if (levels.isEmpty()) {
            return;
        }
        String wave = TextUtils.join(",", levels);
        // The time key gives each save its own entry, and apply writes it in the background.
        LocalWaveListActivity.waves(this).edit().putString(String.valueOf(System.currentTimeMillis()), wave).apply();
        if (getIntent().getBooleanExtra("_NEED_WAVE_DATA", false)) {
            // Only a caller that asked for the wave gets it as the result; otherwise no result is
            // set.
            setResult(RESULT_OK, new Intent().putExtra("_CONTENT", wave));
        }
        finish();
    }
}
