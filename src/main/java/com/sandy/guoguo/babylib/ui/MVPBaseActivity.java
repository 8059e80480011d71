package com.sandy.guoguo.babylib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * A screen with a presenter, made before the views so initView and initData can use it, and the paging state its
 * presenter reads and sets.
 */
public abstract class MVPBaseActivity<P> extends BaseActivity {

    protected P presenter;

    protected SharedPreferences preferences;

    protected boolean isScanPage;

    protected int currentPage = 1;

    protected int totalPage = 1;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    /**
     * The user leaves the screen with back (the key or the toolbar's).
     */
    protected void onLeaveChat() {
    }

    @Override
    public void onBackPressed() {
        onLeaveChat();
        super.onBackPressed();
    }
}
