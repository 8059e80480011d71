package com.belnofen.tais.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the path of a finger and hands each height to its data listener.
 */
public class HandPaintView extends View {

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

    public HandPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchDataChangedListener(OnTouchDataChangedListener listener) {
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
    }

    public void addTouchPoint(float x, float y) {
    }

    public void endTouch() {
    }

    public boolean isFloat() {
        return false;
    }

    public void setFloat(boolean isFloat) {
    }

    public void setLoop(boolean loop) {
    }
}
