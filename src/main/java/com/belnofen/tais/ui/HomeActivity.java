package com.belnofen.tais.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belnofen.tais.ui.tab.TabItemFriendFragment;
import com.belnofen.tais.ui.tab.TabItemHomeFragment;
import com.belnofen.tais.ui.tab.TabItemModeFragment;
import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseActivity;

/**
 * The main screen: the home, mode and friend tabs under a bottom tab bar; the toolbar opens the toy list.
 */
public class HomeActivity extends BaseActivity {

    private final Fragment[] tabs = {TabItemHomeFragment.newInstance(), TabItemModeFragment.newInstance(),
            TabItemFriendFragment.newInstance()};

    private Fragment shown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getTitleId() {
        return R.string.app_name;
    }

    @Override
    protected void initView() {
        TextView connect = findView(R.id.toolbarRight);
        connect.setText(R.string.add_device);
        connect.setVisibility(View.VISIBLE);
        connect.setOnClickListener(v -> startActivity(new Intent(this, ConnectBleDeviceActivity.class)));
        RadioGroup tabBar = findView(R.id.rgHomeTabs);
        tabBar.setOnCheckedChangeListener((group, id) -> showTab(group.indexOfChild(group.findViewById(id))));
        showTab(0);
    }

    /**
     * Adds a tab the first time it shows and hides the one shown before, so each keeps its state and its lazyLoad
     * runs when it first shows.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown != null) {
            transaction.hide(shown);
        }
        // A recreated screen gets back the tabs it had added, under their index as tag.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
        shown = restored != null ? restored : tabs[index];
        if (shown.isAdded()) {
            transaction.show(shown);
        } else {
            transaction.add(R.id.flHomeTabs, shown, String.valueOf(index));
        }
        transaction.commit();
    }
}
