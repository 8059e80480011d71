/*
 * Home tab with four feature tiles: draw, shake, voice and music. A tap on any tile goes through
 * one single-click listener, which maps the tile's view id to an event code. startFeatureActivity
 * then maps that code to the screen it starts, so each tile opens its own feature.
 */
package com.belnofen.tais.ui.tab;

import android.content.Intent;
import android.view.View;

import com.coco.gplove.R;
import com.belnofen.tais.ui.VoiceActivity;
import com.belnofen.tais.ui.music.MusicActivity;
import com.belnofen.tais.ui.wave.HandPaintWaveActivity;
import com.sandy.guoguo.babylib.ui.BaseFragment;

import listener.SingleClickListener;

public class TabItemHomeFragment extends BaseFragment {

    public static TabItemHomeFragment newInstance() {
        return new TabItemHomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_home;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    protected void initView(View v) {

        findView(R.id.clDraw).setOnClickListener(new FeatureClickListener());
        findView(R.id.clShake).setOnClickListener(new FeatureClickListener());
        findView(R.id.clVoice).setOnClickListener(new FeatureClickListener());
        findView(R.id.clMusic).setOnClickListener(new FeatureClickListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shared by all four tiles; the clicked view id picks the code, and an id not listed does
     * nothing.
     */
    private class FeatureClickListener extends SingleClickListener {
        @Override
        public void onSingleClick(View v) {

            switch (v.getId()) {
                case R.id.clDraw:
                    startFeatureActivity(13057);
                    break;
                case R.id.clMusic:
                    startFeatureActivity(13059);
                    break;
                case R.id.clShake:
                    startFeatureActivity(13062);
                    break;
                case R.id.clVoice:
                    startFeatureActivity(13058);
                    break;
            }
        }
    }

    /**
     * The codes match those chosen in FeatureClickListener; the draw tile sends 13057, which opens
     * HandPaintWaveActivity, and an unknown code starts nothing.
     */
    private void startFeatureActivity(int event) {
        switch (event) {
            case 13057:
                startActivity(new Intent(getContext(), HandPaintWaveActivity.class));
                break;
            case 13059:
                startActivity(new Intent(getContext(), MusicActivity.class));
                break;
            case 13062:
                startActivity(new Intent(getContext(), ShakeActivity.class));
                break;
            case 13058:
                startActivity(new Intent(getContext(), VoiceActivity.class));
                break;
        }
    }


}
