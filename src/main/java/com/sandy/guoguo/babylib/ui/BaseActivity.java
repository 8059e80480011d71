package com.sandy.guoguo.babylib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.utils.ImageLoader;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q2.EventBusHelper;

/**
 * Base screen: puts the layout under a toolbar (title, toolbarLeft as back, toolbarRight), registers the screen on
 * the event bus and turns permission results into onPermissionGranted / onPermissionDenied.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    /**
     * 0 means no title; the toolbar stays hidden until setToolbarTitle.
     */
    protected int getTitleId() {
        return 0;
    }

    /**
     * A colour resource for the status bar, 0 for the theme's.
     */
    protected int getStatusBarColor() {
        return 0;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LayoutInflater.from(this).inflate(getLayoutId(), findViewById(R.id.flBaseContent), true);
        findViewById(R.id.toolbarLeft).setOnClickListener(v -> onBackPressed());
        if (getTitleId() != 0) {
            setToolbarTitle(getString(getTitleId()));
        }
        if (getStatusBarColor() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
        registerEventBus();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus();
        super.onDestroy();
    }

    public void setToolbarTitle(String title) {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(title);
    }

    public <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * Loads a file path or an http URL into the view off the main thread; a view not made yet is left alone.
     */
    public void displayImage(String url, ImageView view) {
        if (view != null) {
            ImageLoader.load(url, view, 0);
        }
    }

    public void registerEventBus() {
        EventBusHelper.register(this);
    }

    public void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus event) {
    }

    public void onPermissionGranted(int requestCode) {
    }

    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied(requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }
}
