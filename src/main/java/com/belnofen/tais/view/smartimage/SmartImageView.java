package com.belnofen.tais.view.smartimage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sandy.guoguo.babylib.utils.ImageLoader;

/**
 * An image view that loads a URL or file path in the background.
 */
public class SmartImageView extends AppCompatImageView {

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        loadImageUrl(url, 0, 0);
    }

    /**
     * Shows placeholder while loading and error when the picture can't be had (0 for none).
     */
    public void loadImageUrl(String url, int placeholder, int error) {
        setImageResource(placeholder);
        ImageLoader.load(url, this, error);
    }
}
