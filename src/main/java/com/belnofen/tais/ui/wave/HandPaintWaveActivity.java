package com.belnofen.tais.ui.wave;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseActivity;

public class HandPaintWaveActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected int getTitleId() {
        return R.string.hand_paint;
    }
}
