package com.belnofen.tais.ui.mode;

import android.view.View;
import android.widget.TextView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseFragment;

public class TabItemModeTopFragment extends BaseFragment {

    public static TabItemModeTopFragment newInstance() {
        return new TabItemModeTopFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_page;
    }

    @Override
    protected void initView(View root) {
        ((TextView) root).setText(R.string.mode_top);
    }
}
