/*
 * Lists pending friend invites as plain account strings, loaded by the ProfilePresenter with
 * pull-to-refresh, and lets the user agree to or refuse each one. A tap records the row in
 * selectedPosition before calling the presenter. On success, the matching result callback removes
 * that invite from FriendStore and from the list, posts an event bus message and closes the
 * screen. An incoming invite event (61441) adds the sender to FriendStore, shows a toast and
 * refreshes the list. The first load starts in initData.
 */
package com.belnofen.tais.ui.friend;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.coco.gplove.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sandy.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.sandy.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.sandy.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.MVPBaseActivity;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.sandy.guoguo.babylib.widgets.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import store.FriendStore;

import app.presenter.ProfilePresenter;

import n1.FriendInviteView;

import listener.SingleClickListener;

import q2.EventBusHelper;

import r2.LogUtil;

import s2.EventBusPoster;

// 新的朋友
public class FriendInviteActivity extends MVPBaseActivity<ProfilePresenter> implements FriendInviteView {
    /**
     * The shared list behind both the recycler view and the adapter, changed in place.
     */
    private List<String> invites = new ArrayList<>();

    private MyRecyclerView<String> recyclerView;
    private MyRecyclerAdapter<String> adapter;
    /**
     * -1 until a row is tapped. A later tap overwrites it, so only the most recent choice is acted
     * on when a result arrives.
     */
    private int selectedPosition = -1;

    private void initAdapter() {
        adapter = new MyRecyclerAdapter<String>(this, R.layout._item_activity_invite_friend_list, invites) {
            @Override
            public void convert(RecyclerViewHolder holder, final String data, final int position) {
                // Each row shows the invite string exactly as it was loaded.
                holder.setText(R.id.tvUsername, data);

                holder.setOnClickListener(R.id.tvRefuse, new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Recorded before the request so the result callback knows which row to
                        // remove.
                        selectedPosition = position;
                        presenter.refuseFriend(data);
                    }
                });

                holder.setOnClickListener(R.id.tvAgree, new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        selectedPosition = position;
                        presenter.agreeFriend(data);
                    }
                });
            }
        };
    }

    private void showBackButton() {
        TextView backView = findView(R.id.toolbarLeft);
        backView.setVisibility(View.VISIBLE);
    }

    private void requestInvites() {
        presenter.loadInvites();
    }

    private void loadMoreInvites() {
        // currentPage and totalPage are inherited. When no pages remain, both spinners are stopped
        // and a toast is shown.
        if (currentPage >= totalPage) {
            LogUtil.toast(R.string.load_complete);
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            return;
        }

        currentPage++;
        requestInvites();
    }

    private void refreshInvites() {
        // Page 1 makes onInvitesLoaded replace the list instead of appending.
        currentPage = 1;
        requestInvites();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected int getTitleId() {
        return R.string.new_friend;
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setDataList(invites);

        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is enabled.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshInvites();
            }

            @Override
            public void onLoadMore() {
                loadMoreInvites();
            }
        });
    }

    @Override
    protected void initView() {
        showBackButton();
        initRecyclerView();
    }

    @Override
    public void onAcceptResult(MdlBaseHttpResp<String> resp) {
        // 接受好友请求
        if (resp.Code == 0) {
            // Nothing is removed when no row was tapped before the result arrived.
            if (selectedPosition < 0) return;

            // Reads the invite before removing it by index, so the store and the list drop the
            // same entry.
            FriendStore.removeInvite(invites.get(selectedPosition));
            // 32772 after accepting reloads the friend list; 32776 after rejecting only updates the
            // badge.
            EventBusPoster.post(new MdlEventBus(32772));
            invites.remove(selectedPosition);
            recyclerView.notifyItemRemoved(invites, selectedPosition);
            // The screen closes after one accepted invite. Any other pending invites stay in
            // FriendStore.
            finish();
        }
    }

    @Override
    public void onInvitesLoaded(MdlBaseHttpResp<Set<String>> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // Page 1 clears the list first. Set entries are appended in the set's iteration order.
        if (resp != null && resp.Code == 0) {
            if (currentPage == 1) invites.clear();
            if (!resp.Data.isEmpty()) invites.addAll(resp.Data);
            // Notifies even when the page is empty, so a cleared list shows as empty.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRejectResult(MdlBaseHttpResp<String> resp) {
        // 拒绝好友请求
        if (resp.Code == 0) {
            if (selectedPosition < 0) return;

            FriendStore.removeInvite(invites.get(selectedPosition));
            // Posted before the row is removed. The activity then closes just as it does after
            // accepting.
            EventBusPoster.post(new MdlEventBus(32776));
            invites.remove(selectedPosition);
            recyclerView.notifyItemRemoved(invites, selectedPosition);
            finish();
        }
    }

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter(this);
    }

    @Override
    protected void initData() {
        // Runs the first load through the same path as pull-to-refresh.
        refreshInvites();
    }

    @Override
    public void registerEventBus() {
        EventBusHelper.register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recycler view after the base teardown and sets the field to null.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        switch (event.eventType) {
            case 61441: {
                // 自己收到的好友邀请
                String friendEmail = (String)event.data;
                FriendStore.add(friendEmail);
                LogUtil.showToast(friendEmail + getString(R.string.apply_add_friend));
                // 刷新请求数据
                recyclerView.refresh();
                break;
            }

            // These events are only logged and leave the list unchanged.
            case 61442:
                LogUtil.d("FriendInvite 对方接受了你的好友邀请");
                break;

            case 61444:
                LogUtil.d("FriendInvite 对方拒绝了你的好友邀请");
                break;

            case 61448:
                LogUtil.d("FriendInvite 对方将你从好友中删除");
                break;
        }
    }
}
