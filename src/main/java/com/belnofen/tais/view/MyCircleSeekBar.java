package com.belnofen.tais.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A picture row's upload progress ring; the rows keep it hidden.
 */
public class MyCircleSeekBar extends View {

    public MyCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
