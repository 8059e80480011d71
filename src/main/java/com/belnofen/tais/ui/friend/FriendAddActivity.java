/*
 * Screen where the user enters another account and sends a friend request for it through
 * SendEmailPresenter. initView wires the toolbar's right-hand button to a validation step. That
 * step rejects an empty entry or the user's own username, then hides the keyboard and calls
 * requestByEmail. The presenter reports back through onAddFriendResult, which either finishes the
 * screen or shows why the request failed.
 */
package com.belnofen.tais.ui.friend;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.MVPBaseActivity;

import app.presenter.SendEmailPresenter;

import prefs.UserSession;

import n1.FriendAddView;

import listener.SingleClickListener;

import q2.EventBusHelper;

import r2.LogUtil;
import r2.TextUtil;

public class FriendAddActivity extends MVPBaseActivity<SendEmailPresenter> implements FriendAddView {

    private EditText accountInput;

    @Override
    protected void initView() {
        setupToolbar();
        accountInput = findView(R.id.etAccount);
    }

    @Override
    protected SendEmailPresenter createPresenter() {
        return new SendEmailPresenter(this);
    }

    @Override
    public void showLoading() {
        EventBusHelper.showLoading(this);
    }

    @Override
    public void hideLoading() {
        EventBusHelper.hideLoading(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_add;
    }

    @Override
    protected int getTitleId() {
        return R.string.add_friend;
    }

    /**
     * Shows both toolbar sides and labels the right one with the complete text; its click is the
     * only path to submitAddRequest.
     */
    private void setupToolbar() {
        TextView leftTv = findView(R.id.toolbarLeft);
        leftTv.setVisibility(View.VISIBLE);

        TextView rightTv = findView(R.id.toolbarRight);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.complete);
        rightTv.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitAddRequest();
            }
        });
    }

    private void submitAddRequest() {
        String account = TextUtil.getText(accountInput);
        if (TextUtils.isEmpty(account)) {
            LogUtil.toast(R.string.Username_not_empty);
            return;
        }

        // Compared as exact strings, so the same name differing only in letter case passes this
        // check.
        String ownAccount = UserSession.getUsername();
        if (TextUtils.equals(account, ownAccount)) {
            LogUtil.toast(R.string.not_add_self);
            return;
        }

        TextUtil.hideKeyboard(this);
        presenter.requestByEmail(account);
    }


    @Override
    public void onAddFriendResult(MdlBaseHttpResp<String> response) {
        // Code 0 means the request was sent and closes the screen. For other codes, the exact
        // message text "already is friend" selects the already-friend toast, and any other message
        // is reported as a missing user.
        if (response.Code == 0) {
            LogUtil.toast(R.string.friend_apply_sent);
            finish();
        } else {
            if (TextUtils.equals(response.Message, "already is friend"))
                LogUtil.toast(R.string.friend_already);
            else
                LogUtil.toast(R.string.user_inexistence);

        }
    }


}
