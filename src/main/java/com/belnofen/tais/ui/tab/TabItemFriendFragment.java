/*
 * Shows the signed-in user's friend list, each row with the friend's latest message preview and
 * time, plus a badge counting pending new-friend entries. Pull-to-refresh and load-more both call
 * the presenter's friend-list request, and the answer arrives in onFriendListResult. A successful
 * answer chains requestNewFriends, whose answer refills FriendStore and updates the badge.
 * Event-bus messages can reload the list, update the badge, or write an incoming chat message into
 * the matching row. The friends list is the one shared state: the adapter, the recycler view, the
 * click handlers and the event handler all read or change it in place.
 */
package com.belnofen.tais.ui.tab;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coco.gplove.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.entity.MdlImFriend;
import com.belnofen.tais.entity.MdlImMessage;
import com.belnofen.tais.ui.friend.FriendAddActivity;
import com.belnofen.tais.ui.friend.FriendChatActivity;
import com.belnofen.tais.ui.friend.FriendInviteActivity;
import com.sandy.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.sandy.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.sandy.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.MVPBaseFragment;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.sandy.guoguo.babylib.widgets.MyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.AppState;
import contract.FriendListView;
import listener.SingleClickListener;
import presenter.FriendListPresenter;
import store.FriendStore;
import prefs.UserSession;
import utils.JsonUtil;
import r2.LogUtil;

/**
 * 好友列表界面
 */
public class TabItemFriendFragment extends MVPBaseFragment<FriendListPresenter> implements FriendListView {


    /**
     * Built once in setupAdapter over the same friends list the recycler view holds, so changes to
     * that list appear after a notify call.
     */
    private MyRecyclerAdapter<MdlImFriend> adapter;

    /**
     * Shared backing list; this class only clears, appends to or removes from it and never
     * reassigns it, so every holder keeps seeing the same list.
     */
    private List<MdlImFriend> friends = new ArrayList<>();

    /**
     * Set in initView to a 24-hour hour:minute pattern, so a message at 2:05 pm shows as 14:05;
     * rows are bound with it, so initView must run before any binding.
     */
    private SimpleDateFormat timeFormat = null;

    /**
     * Badge with the count of pending new-friend entries, hidden when there are none.
     */
    private TextView newFriendCountView;

    /**
     * Set to null in onDestroyView.
     */
    private MyRecyclerView<MdlImFriend> recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_friend;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected FriendListPresenter createPresenter() {
        return new FriendListPresenter(this);
    }


    @Override
    protected void initView(View v) {
        timeFormat = new SimpleDateFormat("HH:mm");
        recyclerView = findView(R.id.recyclerView);
        // The recycler view gets the same list instance that the adapter is built over below, so
        // both stay in step.
        recyclerView.setDataList(friends);
        {
            LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Must run before setAdapter, because the adapter field stays null until setupAdapter
            // assigns it.
            setupAdapter();
            recyclerView.setAdapter(adapter);
            // Pull-to-refresh resets to page 1 and load-more moves to the next page; both send the
            // same presenter request, and the result is handled in onFriendListResult.
            recyclerView.setLoadingMoreEnabled(true);
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }

                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            });
        }

        newFriendCountView = findView(R.id.tvNewFriendCount);

        //初始化"新的朋友"
        findView(R.id.tvNewFriendLabel).setOnClickListener(new InviteFriendClickListener());

        // The label, the count badge and the arrow all open the invite screen through the same
        // offline check.
        findView(R.id.tvNewFriendCount).setOnClickListener(new InviteFriendClickListener());

        findView(R.id.ivArrowRight).setOnClickListener(new InviteFriendClickListener());

        //加好友
        findView(R.id.tvAdd).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // While offline, a toast is shown and no screen opens.
                if (AppState.current.offline) {
                    LogUtil.toast(R.string.offline_no_add_friend);
                    return;
                }

                startActivity(new Intent(getContext(), FriendAddActivity.class));
            }
        });
    }

    private void setupAdapter() {
        // Each row shows the email as its name; preview and time are shown only when a latest
        // message exists and hidden otherwise, so a recycled row never keeps another friend's
        // text.
        adapter = new MyRecyclerAdapter<MdlImFriend>(
                getContext(),
                R.layout._item_fragment_tab_item_friend_list,
                friends) {
            @Override
            public void convert(RecyclerViewHolder holder, MdlImFriend item, int position) {
                holder.setText(R.id.tvUsername, item.friendUserEmail);
                MdlImMessage chat = item.latestChatMsg;
                if (chat != null) {
                    holder.setText(R.id.tvContent, buildMessagePreview(chat));
                    holder.setText(R.id.tvTime, timeFormat.format(chat.msgCreateTime));
                    holder.setVisible(R.id.tvContent, true);
                    holder.setVisible(R.id.tvTime, true);
                } else {
                    holder.setVisible(R.id.tvContent, false);
                    holder.setVisible(R.id.tvTime, false);
                }
            }
        };
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // the list has a header row, so the data index is one less
                int dataPosition = position - 1;
                MdlImFriend friend = friends.get(dataPosition);
                Intent toNewChat = new Intent(getContext(), FriendChatActivity.class);
                toNewChat.putExtra("_ACCOUNT", friend.friendUserEmail);
                toNewChat.putExtra("_NICKNAME", friend.friendUserNickname);
                toNewChat.putExtra("_HANDLE_POSITION", dataPosition);
                // Request code 7 is matched in onActivityResult; the data position sent here comes
                // back in the result so that row can be removed without searching.
                startActivityForResult(toNewChat, 7);
            }
        });
    }

    private void loadNextPage() {
        // Once the last page has been reached, no request is made; refreshComplete and
        // loadMoreComplete are still called so the load-more state is not left pending.
        if (currentPage >= totalPage) {
            LogUtil.toast(R.string.load_complete);
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            return;
        }
        // The page is advanced before the request, so onFriendListResult sees a page above 1 and
        // appends instead of clearing.
        currentPage++;
        loadFriends();
    }

    private void refresh() {
        // Page 1 makes onFriendListResult clear the list before adding the answer.
        currentPage = 1;
        loadFriends();
    }

    private void loadFriends() {
        // Refresh and load-more share this call; it takes no page argument, and currentPage, read
        // in onFriendListResult, decides between replacing and appending.
        presenter.requestFriendList();
    }

    private void refreshNewFriendCount() {
        // For example, three stored names show "3"; an empty set hides the badge with GONE so it
        // takes no space.
        Set<String> users = FriendStore.getNewFriends();
        if (!users.isEmpty()) {
            newFriendCountView.setVisibility(View.VISIBLE);
            newFriendCountView.setText(String.valueOf(users.size()));
        } else {
            newFriendCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewFriendsResult(MdlBaseHttpResp<List<MdlImFriend>> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (resp == null) {
            return;
        }

        if (resp.Code == 0) {
            // The store is cleared and refilled only on Code 0, so a null or failed answer keeps
            // the old set and badge; a null or empty Data leaves the store empty and hides the
            // badge.
            FriendStore.clear();
            if (resp.Data != null && !resp.Data.isEmpty()) {
                for (MdlImFriend item : resp.Data) {
                    FriendStore.add(item.friendUserEmail);
                }
            }
            refreshNewFriendCount();
        }
    }

    @Override
    public void onFriendListResult(MdlBaseHttpResp<List<MdlImFriend>> resp) {
        // As in onNewFriendsResult, every answer ends the refresh and load-more indicators, so a
        // failed load does not leave them spinning.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        if (resp == null) {
            return;
        }

        if (resp.Code == 0) {
            // Page 1 replaces the list and later pages append: 20 rows on page 1 plus 5 on page 2
            // gives 25 rows.
            if (currentPage == 1) {
                friends.clear();
            }

            if (resp.Data != null && !resp.Data.isEmpty()) {
                friends.addAll(resp.Data);
            }

            // Notified even when nothing was added, so a cleared page 1 with an empty answer shows
            // an empty list.
            adapter.notifyDataSetChanged();

            // Chained after every successful list load, so the badge is updated on each refresh.
            presenter.requestNewFriends();
        }
    }

    @Override
    protected void lazyLoad() {
        // The first visible load starts at page 1.
        refresh();
    }

    /**
     * Type 1 is text, where known "//" command strings become bracketed labels worded by
     * direction; type 2 shows "[img]"; any other type shows an empty preview.
     */
    private String buildMessagePreview(MdlImMessage chat) {
        switch (chat.msgType) {
            case 1:
                if (chat.msgContent == null) {
                    return "";
                }

                // The direction picks the wording for the same command; a direction other than
                // send or receive falls through and returns the raw content.
                switch (chat.msgDirect) {
                    case "send":
                        // Exact commands are checked before the prefix tests below; the invalid
                        // request gives an empty preview.
                        switch (chat.msgContent) {
                            case "//request_tele_ctrl":
                                return "[" + getString(R.string.invite_opposite_remote_control) + "]";
                            case "//request_tele_stop":
                                return "[" + getString(R.string.remote_recreation_with_opposite) + "]";
                            case "//request_tele_invalid":
                                return "";
                            case "//request_tele_accept":
                                return "[" + getString(R.string.accept_opposite_remote_control) + "]";
                        }

                        //发送远程交互后的反馈
                        if (chat.msgContent.startsWith("//tele_Vibrate_")) {
                            return "[" + getString(R.string.remote_recreation_with_opposite) + "]";
                        }

                        if (chat.msgContent.startsWith("//tele_data_")) {
                            return "[" + getString(R.string.send_one_wave_data) + "]";
                        }

                        return chat.msgContent;

                    case "receive":
                        switch (chat.msgContent) {
                            case "//request_tele_ctrl":
                                return "[" + getString(R.string.receive_opposite_remote_control) + "]";
                            case "//request_tele_stop":
                                return "[" + getString(R.string.opposite_remote_recreation_with_you) + "]";
                            case "//request_tele_invalid":
                                return "";
                            case "//request_tele_accept":
                                return "[" + getString(R.string.opposite_accept_remote_control) + "]";
                        }

                        //收到对方发送给自己远程交互的数据
                        if (chat.msgContent.startsWith("//tele_Vibrate_")) {
                            return "[" + getString(R.string.opposite_remote_recreation_with_you) + "]";
                        }

                        if (chat.msgContent.startsWith("//tele_data_")) {
                            return "[" + getString(R.string.receive_one_wave_data) + "]";
                        }

                        return chat.msgContent;
                }

                return chat.msgContent;
            case 2:
                return "[img]";
            default:
                return "";
        }
    }

    /**
     * Opens the invite screen unless the app is offline, in which case it only shows a toast.
     */
    private class InviteFriendClickListener extends SingleClickListener {
        @Override
        public void onSingleClick(View v) {
            if (AppState.current.offline) {
                LogUtil.toast(R.string.offline_no_add_friend);
                return;
            }

            startActivity(new Intent(getContext(), FriendInviteActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with result 4130 removes a row, at the index the chat screen sent
        // back; index 2, for example, drops the third friend and animates that row away.
        switch (requestCode) {
            case 7:
                if (resultCode == 4130) {
                    int handlePosition = data.getIntExtra("_HANDLE_POSITION", -1);
                    friends.remove(handlePosition);
                    recyclerView.notifyItemRemoved(friends, handlePosition);
                }
                break;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // recyclerView is cleared after destroy() so later events and callbacks see null, and a repeat
        // call skips it.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Factory used to create the tab.
     */
    public static TabItemFriendFragment newInstance() {
        return new TabItemFriendFragment();
    }

    @Override
    public void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);

        // The event code picks the action: reload the list, update the badge, store a friend
        // request, show a notice for an acceptance or removal and reload, or write an incoming
        // chat message into its row.
        switch (eventBus.eventType) {
            case 32772:
                refresh();
                break;
            case 32776:
                refreshNewFriendCount();
                break;
            case 61441: {
                // The payload is cast to String, so this event must carry the sender's account.
                String fromAccount = (String) eventBus.data;
                FriendStore.add(fromAccount);
                LogUtil.showToast(fromAccount + getString(R.string.apply_add_friend));
                recyclerView.refresh();
            }
            break;
            case 61442: {
                //有人同意你的好友请求，这里刷新好友后也用通知
                String fromAccount = (String) eventBus.data;
                LogUtil.d("FriendFragment 对方接收了你的好友邀请");
                LogUtil.showToast(fromAccount + getString(R.string.friend_already));
                refresh();
            }
            break;
            case 61448: {
                String fromAccount = (String) eventBus.data;
                LogUtil.d("FriendFragment 对方将你从好友中删除");
                LogUtil.showToast(fromAccount + getString(R.string.friend_have_removed));
                refresh();
            }
            break;
            case 61444: {
                LogUtil.d("FriendFragment 对方拒绝了你的好友邀请");
            }
            break;
            case 61456:
            case 61472:
                // Both codes carry an MdlImMessage and are handled the same way.
                MdlImMessage message = (MdlImMessage) eventBus.data;
                LogUtil.d("好友列表收到:%s", JsonUtil.toJson(message));
                // Messages addressed to another account are dropped; return leaves the whole
                // handler, not just the switch.
                if (!TextUtils.equals(message.receiverEmail, UserSession.getEmail())) {
                    LogUtil.d("推送过来的接收人email:%s 当前用户email:%s", message.receiverEmail, UserSession.getEmail());
                    return;
                }

                if (friends.isEmpty()) {
                    return;
                }

                MdlImMessage chat;
                int position, n;
                // Finds the first friend whose email matches the sender, overwrites its latest
                // message in place and marks it received, then redraws only that row; a sender not
                // in the list changes nothing.
                for (position = 0, n = friends.size(); position < n; position++) {
                    MdlImFriend friend = friends.get(position);
                    if (TextUtils.equals(friend.friendUserEmail, message.senderEmail)) {
                        if (friend.latestChatMsg == null) {
                            // A friend with no message yet gets a fresh one, so the fields below
                            // can be copied into it.
                            friend.latestChatMsg = new MdlImMessage();
                        }
                        chat = friend.latestChatMsg;
                        chat.msgType = message.msgType;
                        chat.msgContent = message.msgContent;
                        chat.msgDuration = message.msgDuration;
                        chat.msgDirect = "receive";
                        chat.msgCreateTime = message.msgCreateTime;
                        recyclerView.notifyItemChanged(position);
                        break;
                    }
                }
                break;
        }
    }

}
