package com.belnofen.tais.ui.mode;

import android.view.View;
import android.widget.TextView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseFragment;

public class TabItemModeMyModeFragment extends BaseFragment {

    public static TabItemModeMyModeFragment newInstance() {
        return new TabItemModeMyModeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_page;
    }

    @Override
    protected void initView(View root) {
        ((TextView) root).setText(R.string.mode_my);
    }
}
