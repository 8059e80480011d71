/*
 * Settings screen for the chat with one account, read from the "_ACCOUNT" intent extra in
 * initView. Clearing history runs at once, while deleting the friend first asks for confirmation
 * in a dialog. Each success finishes the screen with its own result code, 4129 for cleared history
 * and 4130 for a deleted friend, so the caller can tell which one happened. A failed response
 * leaves the screen open.
 */
package com.belnofen.tais.ui.friend;

import android.view.View;
import android.widget.TextView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.MVPBaseActivity;

import j1.ConfirmDialog;

import app.presenter.UserPresenter;

import n1.FriendSettingView;

import q2.EventBusHelper;

public class FriendChatSettingActivity extends MVPBaseActivity<UserPresenter> implements FriendSettingView {
    private String account;

    private void showBackButton() {
        TextView backView = findView(R.id.toolbarLeft);
        backView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteFriendResult(MdlBaseHttpResp resp) {
        // The delete result uses code 4130, distinct from clear-history's 4129.
        if (resp.Code == 0) {
            setResult(4130);
            finish();
        }
    }

    @Override
    public void onClearHistoryResult(MdlBaseHttpResp r) {
        if (r.Code == 0) {
            setResult(4129);
            finish();
        }
    }

    /**
     * Public with a View parameter, the signature a layout's onClick attribute calls. The clear
     * runs without confirmation.
     */
    public void clickClearMsgHistory(View view) {
        presenter.clearMessageHistory(account);
    }

    public void clickDeleteFriend(View view) {
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The delete request only starts once the dialog is confirmed.
                presenter.deleteFriend(account);
            }
        }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_chat_setting;
    }

    @Override
    protected int getTitleId() {
        return R.string.chat_setting;
    }

    @Override
    protected void initView() {
        showBackButton();
        // The account is read after the back button is shown. Both presenter actions depend on it.
        account = getIntent().getStringExtra("_ACCOUNT");
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    @Override
    public void registerEventBus() {
        EventBusHelper.register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }
}
