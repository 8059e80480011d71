/*
 * Lays out its children as full-width pages in a row and shows one at a time by scrolling to
 * currentPage times the width. Every touch is taken from the children, and only the down and up
 * events are read. A release far enough from the press moves one page through snapToPage, which
 * clamps the page, scrolls and notifies the listener.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Guide pages side by side, one screen wide each; a swipe left or right moves one page and tells the listener.
 */
public class GuideScrollLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void onViewChange(int page);
    }

    private OnViewChangeListener listener;

    private int currentPage;

    private float downX;

    public GuideScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the parent's own measure specs, so every page is measured at the
            // full size of the layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i covers x from i*width to (i+1)*width, which puts the pages side by side
            // beyond the right edge.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Re-applies the scroll on every layout, so the shown page stays in place after a size
        // change.
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to onTouchEvent, so the children never receive
        // touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A swipe counts only past a quarter of the width: on a 1080 px view, dx must
                // exceed 270 px. A leftward drag (negative dx) goes to the next page. Moves in
                // between are ignored, so the page jumps on release.
                if (Math.abs(dx) > getWidth() / 4f) {
                    snapToPage(currentPage + (dx < 0 ? 1 : -1));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        // Clamps to the first and last page, so a swipe past either end changes nothing, and the
        // listener is not called.
        int target = Math.max(0, Math.min(page, getChildCount() - 1));
        if (target == currentPage) {
            return;
        }
        currentPage = target;
        scrollTo(currentPage * getWidth(), 0);
        if (listener != null) {
            listener.onViewChange(currentPage);
        }
    }
}
