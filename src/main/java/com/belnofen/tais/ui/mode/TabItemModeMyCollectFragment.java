/*
 * One page of the mode tab; ModePageFragment's layout shows the title from getTitleId, here the
 * collection string.
 */
package com.belnofen.tais.ui.mode;

import com.coco.gplove.R;

public class TabItemModeMyCollectFragment extends ModePageFragment {

    public static TabItemModeMyCollectFragment newInstance() {
        return new TabItemModeMyCollectFragment();
    }

    @Override
    protected int getTitleId() {
        return R.string.mode_collect;
    }
}
