/*
 * Splash screen that after 1500 ms opens the guide on first launch, marking the app launched, or
 * the login screen otherwise, and then finishes.
 */
package com.belnofen.tais.ui;

import android.content.Intent;

import com.coco.gplove.R;
import com.belnofen.tais.ui.user.LoginActivity;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import prefs.UserSession;

import util.HandlerHolder;

public class MainActivity extends BaseActivity {

    /**
     * Kept in a field so onDestroy removes the same Runnable instance that initView posted.
     */
    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

        HandlerHolder.getHandler().postDelayed(openNext, 1500);
    }

    @Override
    protected void onDestroy() {
        // Left during the splash (back, or recreated), the pending screen is not opened.
        HandlerHolder.getHandler().removeCallbacks(openNext);
        super.onDestroy();
    }

    private void openNextScreen() {
        Intent intent = new Intent();
        if (UserSession.isFirstLaunch()) {

            // Marked before leaving, so the guide is chosen only on the first launch.
            UserSession.setLaunched();
            intent.setClass(this, GuideActivity.class);

        } else {
            intent.setClass(this, LoginActivity.class);
        }

        startActivity(intent);

        finish();
    }
}
