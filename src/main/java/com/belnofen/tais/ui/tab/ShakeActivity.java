/*
 * A screen with the empty layout under the shake title, adding nothing to BaseActivity.
 */
package com.belnofen.tais.ui.tab;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseActivity;

public class ShakeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected int getTitleId() {
        return R.string.shake;
    }
}
