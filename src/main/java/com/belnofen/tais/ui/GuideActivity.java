/*
 * Shows the guide pages and, the first time the layout reports page 1, opens the login screen
 * after 500 ms and finishes. The delayed step goes through the shared handler and is removed in
 * onDestroy.
 */
package com.belnofen.tais.ui;

import android.content.Intent;
import android.os.Message;

import com.coco.gplove.R;
import com.belnofen.tais.ui.user.LoginActivity;
import com.belnofen.tais.view.GuideScrollLayout;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import util.HandlerHolder;

public class GuideActivity extends BaseActivity implements GuideScrollLayout.OnViewChangeListener {

    /**
     * Set on the first arrival at page 1 so later page changes queue no second navigation.
     */
    private boolean navigated = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {

        GuideScrollLayout whatsNewLayout = findView(R.id.whatsNewLayout);
        whatsNewLayout.setOnViewChangeListener(this);
    }

    @Override
    public void onViewChange(int page) {

        if (page != 1 || navigated)
            return;

        navigated = true;

        Message message = HandlerHolder.getHandler().obtainMessage();
        // The Runnable sits in obj, not as the message callback, so the HandlerHolder handler must
        // run it when it handles what 4137; the same code lets onDestroy remove it.
        message.what = 4137;
        message.obj = new Runnable() {
            @Override
            public void run() {
                goToLogin();
            }
        };

        HandlerHolder.getHandler().sendMessageDelayed(message, 500);
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a still-pending navigation so login is not opened from a destroyed activity.
        HandlerHolder.getHandler().removeMessages(4137);
    }
}
