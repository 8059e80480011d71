/*
 * One page of the mode tab, whose shared layout shows the "my mode" title string.
 */
package com.belnofen.tais.ui.mode;

import com.coco.gplove.R;

public class TabItemModeMyModeFragment extends ModePageFragment {

    public static TabItemModeMyModeFragment newInstance() {
        return new TabItemModeMyModeFragment();
    }

    @Override
    protected int getTitleId() {
        return R.string.mode_my;
    }
}
