/*
 * Wraps a row view and caches child lookups by id in a SparseArray, so repeated binds skip
 * findViewById. The setters go through getView.
 */
package com.sandy.guoguo.babylib.adapter.recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row's views, looked up once each.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id caches null, which reads as a miss, so it is searched again on every
            // call.
            views.put(id, view);
        }
        // Unchecked: a mismatched type fails with ClassCastException where the caller assigns the
        // result.
        return (T) view;
    }

    public void setText(@IdRes int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setVisible(@IdRes int id, boolean visible) {
        // GONE also frees the space, unlike INVISIBLE.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
