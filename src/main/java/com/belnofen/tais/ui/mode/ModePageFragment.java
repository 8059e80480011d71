package com.belnofen.tais.ui.mode;

import android.view.View;
import android.widget.TextView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseFragment;

/**
 * A page of the mode tab, showing its title.
 */
abstract class ModePageFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_page;
    }

    @Override
    protected void initView(View root) {
        ((TextView) root).setText(getTitleId());
    }
}
