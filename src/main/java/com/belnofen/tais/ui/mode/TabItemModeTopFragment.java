/*
 * One page of the mode tab, whose shared layout shows the top-list title string.
 */
package com.belnofen.tais.ui.mode;

import com.coco.gplove.R;

public class TabItemModeTopFragment extends ModePageFragment {

    public static TabItemModeTopFragment newInstance() {
        return new TabItemModeTopFragment();
    }

    @Override
    protected int getTitleId() {
        return R.string.mode_top;
    }
}
