/*
 * An XRecyclerView subclass whose only addition is a field holding a list of items of type T.
 */
package com.sandy.guoguo.babylib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * A pull-to-refresh list that knows the data its adapter shows.
 */
public class MyRecyclerView<T> extends XRecyclerView {

    private List<T> dataList;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the reference it is given. The field stays null until this is called.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
