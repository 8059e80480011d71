package com.sandy.guoguo.babylib.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A page with a presenter, made when the page is created, and the paging state its presenter reads and sets.
 */
public abstract class MVPBaseFragment<P> extends BaseFragment {

    protected P presenter;

    protected int currentPage = 1;

    protected int totalPage = 1;

    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }
}
