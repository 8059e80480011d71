/*
 * Holds a list by reference and binds each item through the subclass's convert into a
 * RecyclerViewHolder. Rows inflate the fixed layoutId, unless a view type is itself a layout
 * resource id, in which case that layout is used. One shared listener receives row clicks with the
 * row's position.
 */
package com.sandy.guoguo.babylib.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds a list to rows of one layout; a subclass may return another layout as a row's view type.
 */
public abstract class MyRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    private final Context context;

    private final int layoutId;

    /**
     * The caller's list is kept as given, so changes to it show only after the matching notify
     * call.
     */
    private final List<T> data;

    private OnItemClickListener onItemClickListener;

    public MyRecyclerAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type that is a layout resource picks that layout. The default view type 0 falls
        // back to layoutId.
        int layout = isLayout(viewType) ? viewType : layoutId;
        RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, so it reflects the current layout rather
                // than the one at bind.
                onItemClickListener.onItemClick(holder, v, holder.getLayoutPosition());
            }
        });
        return holder;
    }

    private boolean isLayout(int viewType) {
        try {
            // An id that is not a resource makes getResourceTypeName throw, and that is treated as
            // not a layout.
            return viewType != 0 && "layout".equals(context.getResources().getResourceTypeName(viewType));
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
