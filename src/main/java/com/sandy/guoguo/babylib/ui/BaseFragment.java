/*
 * Inflates the page's layout and keeps its root for findView. Then, once the view exists, it
 * registers on the event bus and runs initView and initData. lazyLoad runs once per view lifetime,
 * at the first moment the page is both resumed and not hidden. The bus registration and the loaded
 * flag are reset when the view is destroyed, so a recreated view repeats all of this.
 */
package com.sandy.guoguo.babylib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q2.EventBusHelper;

/**
 * Base page: inflates the layout, registers on the event bus while its view lives, and calls lazyLoad the first
 * time the page shows (resumed and not hidden).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView; findView works only after that.
     */
    private View root;

    /**
     * Guards lazyLoad to once per created view.
     */
    private boolean loaded;

    protected abstract int getLayoutId();

    protected int getTitleId() {
        return 0;
    }

    protected void initView(View root) {
    }

    protected void initData() {
    }

    protected void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        root = inflater.inflate(getLayoutId(), container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerEventBus();
        initView(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers pages that become visible by being resumed.
        loadOnFirstShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers pages toggled with show and hide, which change hidden state without a new resume.
        loadOnFirstShow();
    }

    private void loadOnFirstShow() {
        if (!loaded && isResumed() && !isHidden()) {
            loaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        unregisterEventBus();
        // Cleared with the view, so a rebuilt view loads its data again.
        loaded = false;
        super.onDestroyView();
    }

    public <T extends View> T findView(@IdRes int id) {
        return root.findViewById(id);
    }

    public void registerEventBus() {
        EventBusHelper.register(this);
    }

    public void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }

    /**
     * Gives every page a main-thread subscriber for MdlEventBus events; pages override it to
     * react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus event) {
    }
}
