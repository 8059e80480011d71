/*
 * Hosts three child pages under a top radio bar and shows one at a time in a shared container.
 * Each checked radio id goes to showTab, which hides the current child, reuses or creates the
 * child for that id, and either adds it tagged with the id or shows it if it was already added.
 * Children stay in a sparse array keyed by radio id, so switching back reuses the same fragment
 * instead of building a new one.
 */
package com.belnofen.tais.ui.tab;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coco.gplove.R;
import com.belnofen.tais.ui.mode.TabItemModeMyCollectFragment;
import com.belnofen.tais.ui.mode.TabItemModeMyModeFragment;
import com.belnofen.tais.ui.mode.TabItemModeTopFragment;
import com.sandy.guoguo.babylib.ui.BaseFragment;

public class TabItemModeFragment extends BaseFragment {

    //tab页面切换
    private FragmentManager fragmentManager;

    //tab页面存放(对应顶部的radio)
    private SparseArray<Fragment> tabFragments;

    //当前tab, 对应顶部radio id
    private int currentTabId = 0;


    public static TabItemModeFragment newInstance() {
        return new TabItemModeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_mode;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(final View v) {

        initTabs();

        RadioGroup rgTopNav = findView(R.id.rgTopNav);
        rgTopNav.setOnCheckedChangeListener(new TabCheckListener());

        // The first tab is shown directly; the checked-change listener only handles later
        // switches.
        showTab(R.id.rbTop);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //显示顶部导航tab对应的页面
    private void showTab(@IdRes int id) {

        // The manager and the map are created on the first call, which initView triggers.
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (tabFragments == null) {
            tabFragments = new SparseArray<>();
        }

        // A current id of 0 means no tab is shown yet, so the first call hides nothing.
        if (currentTabId != 0) {
            Fragment currentFragment = tabFragments.get(currentTabId);
            if (!currentFragment.isHidden()) {
                transaction.hide(currentFragment);
            }
        }

        Fragment tabFragment = tabFragments.get(id);
        if (tabFragment == null) {
            // A recreated page gets back the tab fragment it had added, tagged with its radio id.
            tabFragment = fragmentManager.findFragmentByTag(String.valueOf(id));
        }
        if (tabFragment == null) {
            switch (id) {
                case R.id.rbTop:
                    tabFragment = TabItemModeTopFragment.newInstance();
                    break;
                case R.id.rbMode:
                    tabFragment = TabItemModeMyModeFragment.newInstance();
                    break;
                case R.id.rbCollect:
                    tabFragment = TabItemModeMyCollectFragment.newInstance();
                    break;
                default:
                    break;
            }
        }
        // The id is stored before commit so the next switch can find this child; after rbTop then
        // rbMode, both are in the map and only rbMode is visible.
        tabFragments.put(id, tabFragment);
        currentTabId = id;

        // A child that was added once is only shown after that, so it is never added to the
        // container twice.
        if (!tabFragment.isAdded()) {
            transaction.add(R.id.flContainer, tabFragment, String.valueOf(id));
        } else {
            transaction.show(tabFragment);
        }

        transaction.commit();
    }

    private void initTabs() {

    }

    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Every radio change goes straight to showTab with the checked id.
            showTab(id);
        }
    }
}
