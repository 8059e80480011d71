// Stand-in for the XRecyclerView library (not served): a RecyclerView with a refresh header as row 0,
// pull-to-refresh through refresh(), and load-more when the list is scrolled to its end. Only the members the app calls.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -10000;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingMore;
    private WrapAdapter wrapAdapter;
    private final ProgressBar refreshHeader;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is a bare ProgressBar and this stub handles no touch events, so dragging the
        // list down never refreshes; only refresh() shows the header and calls onRefresh, unlike
        // the library, whose header follows a pull-down gesture and starts the refresh itself.
        refreshHeader = new ProgressBar(context);
        refreshHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshHeader.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Shows the header and asks the listener for fresh data, as a pull down does.
     */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            refreshHeader.setVisibility(View.VISIBLE);
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshHeader.setVisibility(View.GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void destroy() {
        loadingListener = null;
    }

    public void notifyItemChanged(int position) {
        wrapAdapter.notifyItemChanged(position + 1);
    }

    public <T> void notifyItemInserted(List<T> list, int position) {
        wrapAdapter.notifyItemInserted(position + 1);
        wrapAdapter.notifyItemRangeChanged(position + 1, list.size() - position);
    }

    public <T> void notifyItemRemoved(List<T> list, int position) {
        wrapAdapter.notifyItemRemoved(position + 1);
        wrapAdapter.notifyItemRangeChanged(position + 1, list.size() - position);
    }

    /**
     * Coming to rest at the end of the list asks the listener for the next page.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && loadingListener != null && !loadingMore
                && !canScrollVertically(1)) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter<?> adapter) {
            this.adapter = (Adapter<ViewHolder>) adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : adapter.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ViewHolder(refreshHeader) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position > 0) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Only the refresh header row is added here, unlike the library, which also appends a
            // loading-more footer row while load-more is enabled, so this stub never shows a
            // footer during onLoadMore.
            return adapter.getItemCount() + 1;
        }
    }
}
