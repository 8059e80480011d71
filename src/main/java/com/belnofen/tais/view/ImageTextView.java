package com.belnofen.tais.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.coco.gplove.R;

/**
 * A switch drawn as a labelled tile: a tap turns it on or off and tells the listener; on shows yellow, off gray.
 */
public class ImageTextView extends AppCompatTextView {

    public interface OnCheckedListener {
        void onChecked(ImageTextView view, boolean isChecked);
    }

    private boolean checked;

    private OnCheckedListener onCheckedListener;

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        showState();
        setOnClickListener(v -> {
            setChecked(!checked);
            if (onCheckedListener != null) {
                onCheckedListener.onChecked(this, checked);
            }
        });
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        onCheckedListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        showState();
    }

    private void showState() {
        setSelected(checked);
        setBackgroundResource(checked ? R.color.yellow : R.color.gray3);
        setTextColor(getResources().getColor(checked ? R.color.gray3 : R.color.white, null));
    }
}
