package com.belnofen.tais.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a list of levels as a scrolling wave and reports the level at its read point as a gear.
 */
public class ShowWaveFormView extends View implements HandPaintView.OnTouchDataChangedListener {

    /**
     * py goes from 0 (top) to 1 (bottom).
     */
    public interface OnGearChangedListener {
        boolean onGearChanged(float py);
    }

    private final List<Float> audioList = new ArrayList<>();

    public ShowWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnlyNeedData(boolean onlyNeedData) {
    }

    public void setOnGearChangedListener(OnGearChangedListener listener) {
    }

    public void startDraw() {
    }

    public void stopDraw() {
    }

    public void setDrawing(boolean drawing) {
    }

    public List<Float> getProvidedAudioList() {
        return audioList;
    }

    public void setLoop(boolean loop) {
    }

    public boolean isLoop() {
        return false;
    }

    public void reset() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }

    @Override
    public void onTouchDataChanged(float py) {
    }
}
