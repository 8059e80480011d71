/*
 * Shows the chat with one account in a pull-to-refresh list, sends typed text through the
 * FilePresenter, and gets results back through the FriendChatView callbacks. The single messages
 * list is shared by the adapter, the recycler view and every callback, which change it in place
 * and then notify and scroll to the affected row. Each row's layout depends on its direction and
 * type: direction is "send" when senderEmail matches the session email, otherwise "receive"; type
 * 1 is text and 2 is a photo. initView hands the host FriendChatActivity a ChatInputCallback so
 * the host can push sends, images and incoming messages in. ChatHandleListener carries focus,
 * option and special-message taps back to the host.
 */
package com.belnofen.tais.ui.friend;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.coco.gplove.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.entity.MdlImMessage;
import com.belnofen.tais.ui.BrowserViewPagerActivity;
import com.belnofen.tais.view.MyCircleSeekBar;
import com.belnofen.tais.view.smartimage.SmartImageView;
import com.sandy.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.sandy.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.sandy.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.MVPBaseFragment;
import com.sandy.guoguo.babylib.widgets.MyRecyclerView;

import prefs.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.presenter.FilePresenter;

import n1.FriendChatView;

import listener.SingleClickListener;

import q2.EventBusHelper;

import r2.LogUtil;
import r2.ResourceUtil;
import r2.TextUtil;

public class FriendChatHandleFragment extends MVPBaseFragment<FilePresenter> implements FriendChatView, TextWatcher, View.OnClickListener {
    /**
     * The one backing list, passed to both the recycler view and the adapter. It is only ever
     * cleared or appended to, never replaced, so both keep seeing the same rows.
     */
    private List<MdlImMessage> messages = new ArrayList<>();
    private EditText contentEdit;
    private ImageButton chatOptionButton;
    private TextView sendButton;

    private MyRecyclerView<MdlImMessage> recyclerView;
    private MyRecyclerAdapter<MdlImMessage> chatAdapter;
    private String account;
    /**
     * Set through setChatListener. Only the focus handler checks it for null, so it must be set
     * before any row or option tap reaches it.
     */
    private ChatHandleListener listener;

    /**
     * Passes the tapped picture's content together with every photo in the conversation, so the
     * viewer can page through all of them.
     */
    private void openPhotoViewer(MdlImMessage item) {
        Intent intent = new Intent(getContext(), BrowserViewPagerActivity.class);
        intent.putExtra("_ACCOUNT", account);
        intent.putExtra("_MSG_PIC_PATH ", item.msgContent);
        intent.putStringArrayListExtra("_MSG_PIC_PATH_LIST", collectPhotoUrls());
        startActivity(intent);
    }

    /**
     * Keeps list order and takes only msgType 2. For example, types [1, 2, 1, 2] yield the
     * contents of the second and fourth messages.
     */
    private ArrayList<String> collectPhotoUrls() {
        ArrayList<String> imagePaths = new ArrayList<>();
        for (MdlImMessage msg : messages) {
            if (msg.msgType == 2) {
                imagePaths.add(msg.msgContent);
            }
        }
        return imagePaths;
    }

    private void initChatAdapter() {
        // The layout passed here is only a default. getItemViewType below returns a layout id as
        // the view type for each row.
        chatAdapter = new MyRecyclerAdapter<MdlImMessage>(getContext(), R.layout._item_activity_friend_chat_text_receiver, messages) {

            @Override
            public void convert(RecyclerViewHolder holder, MdlImMessage data, final int position) {
                // Derives the direction once and caches it on the message. If senderEmail equals
                // the session email it is "send"; anything else, including a null sender, counts
                // as "receive". getItemViewType applies the same rule.
                if (TextUtils.isEmpty(data.msgDirect)) data.msgDirect = TextUtils.equals(data.senderEmail, UserSession.getEmail()) ? "send" : "receive";

                // A msgType other than 1 or 2 binds nothing, so the row keeps its inflated
                // contents.
                switch (data.msgDirect) {
                    case "send":
                        switch (data.msgType) {
                            case 1:
                                bindTextSenderItem(holder, data, position);
                                break;
                            case 2:
                                bindPhotoSenderItem(holder, data, position);
                                break;
                        }

                        break;

                    case "receive":
                        switch (data.msgType) {
                            case 1:
                                bindTextReceiverItem(holder, data, position);
                                break;
                            case 2:
                                bindPhotoReceiverItem(holder, data, position);
                                break;
                        }
                        break;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Reads messages directly, so this only works because the adapter was built over
                // that same list object.
                MdlImMessage data = messages.get(position);

                if (TextUtils.isEmpty(data.msgDirect)) data.msgDirect = TextUtils.equals(data.senderEmail, UserSession.getEmail()) ? "send" : "receive";

                switch (data.msgDirect) {
                    case "send":
                        switch (data.msgType) {
                            case 1:
                                return R.layout._item_activity_friend_chat_text_sender;
                            case 2:
                                return R.layout._item_activity_friend_chat_photo_sender;
                            // Any msgType other than 1 or 2 gets view type 0, whatever the
                            // direction.
                            default:
                                return 0;
                        }

                    case "receive":
                        switch (data.msgType) {
                            case 1:
                                return R.layout._item_activity_friend_chat_text_receiver;
                            case 2:
                                return R.layout._item_activity_friend_chat_photo_receiver;
                            default:
                                return 0;
                        }

                    default:
                        return 0;
                }
            }
        };
    }

    private void bindClickListeners() {
        chatOptionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    private void requestMessages() {
        // Only the account is passed. The inherited currentPage is never sent with the request; it
        // is read back in onMessagesLoaded.
        presenter.loadMessages(account);
    }

    private void loadMoreMessages() {
        // currentPage and totalPage come from the base class. Once the last page is reached, both
        // spinners are stopped so the list does not stay in a loading state.
        if (currentPage >= totalPage) {
            LogUtil.toast(R.string.load_complete);
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            return;
        }

        currentPage++;
        requestMessages();
    }

    private void refreshMessages() {
        // Resetting to page 1 makes onMessagesLoaded clear the list before it adds the new page,
        // rather than appending.
        currentPage = 1;
        requestMessages();
    }

    private void scrollToPosition(int position) {
        // Lists with fewer than two messages are not scrolled at all.
        if (messages.size() < 2) return;

        recyclerView.scrollToPosition(position);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The cast relies on the LinearLayoutManager set in initView. The negative offset places
        // the target row's top 20dp above the list's top edge.
        layoutManager.scrollToPositionWithOffset(position, -ResourceUtil.getDimension(R.dimen.dp_20));
    }

    /**
     * Received photos open the viewer on tap and load with the same placeholder given for both
     * image slots. Their progress ring is always hidden.
     */
    private void bindPhotoReceiverItem(RecyclerViewHolder holder, final MdlImMessage data, int position) {
        String imagePath = data.msgContent;
        SmartImageView sivContent = holder.getView(R.id.sivContent);
        sivContent.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openPhotoViewer(data);
            }
        });

        MyCircleSeekBar msbStatus = holder.getView(R.id.msbStatus);
        int placeholder = R.drawable.ic_no_pic_found;
        sivContent.loadImageUrl(imagePath, placeholder, placeholder);
        msbStatus.setVisibility(View.GONE);
    }

    /**
     * Received text has three cases: an exact remote-control request, a tele-data prefix, or plain
     * text. Only the first two are clickable, and they route to the listener.
     */
    private void bindTextReceiverItem(RecyclerViewHolder holder, final MdlImMessage data, int position) {
        String msgContent = data.msgContent;
        TextView tvContent = holder.getView(R.id.tvContent);
        ProgressBar pbStatus = holder.getView(R.id.pbStatus);

        // 远程控制请求消息
        if (TextUtils.equals(msgContent, "//request_tele_ctrl")) {
            tvContent.setTextColor(ResourceUtil.getColor(R.color.red));
            tvContent.setText(R.string.opposite_apply_remote_control_click_2_handle);
            tvContent.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onRemoteControlRequest(data);
                }
            });
        } else {
            // Matches any content that begins with the prefix, whatever follows it. msgContent
            // must be non-null here, because only the equals check above accepts null.
            if (msgContent.startsWith("//tele_data_")) {
                tvContent.setTextColor(Color.RED);
                tvContent.setText(R.string.receive_one_wave_data_click_2_play);
                tvContent.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        listener.onPlayWaveData(data);
                    }
                });
            } else {
                tvContent.setTextColor(getResources().getColor(R.color.gray3));
                tvContent.setText(msgContent);
                // The handler is cleared because rows are recycled; otherwise a plain text row
                // could keep a handler from a request or wave row bound earlier.
                tvContent.setOnClickListener(null);
            }
        }

        pbStatus.setVisibility(View.GONE);
    }

    /**
     * Sent photos load without a placeholder. Their status and error views are always hidden, so
     * no send state is ever shown.
     */
    private void bindPhotoSenderItem(RecyclerViewHolder holder, MdlImMessage data, int position) {
        MyCircleSeekBar msbStatus = holder.getView(R.id.msbStatus);
        ImageView ivSendMsgError = holder.getView(R.id.ivSendMsgError);
        SmartImageView sivContent = holder.getView(R.id.sivContent);
        sivContent.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openPhotoViewer(data);
            }
        });

        String imagePath = data.msgContent;
        LogUtil.d("showSendImageMsgItemView imagePath:%s", imagePath);

        msbStatus.setVisibility(View.GONE);
        ivSendMsgError.setVisibility(View.GONE);
        sivContent.setImageUrl(imagePath);
    }

    /**
     * Sent text is never clickable. Because sender and receiver rows use different view types, a
     * sender row never gets back a recycled receiver handler.
     */
    private void bindTextSenderItem(RecyclerViewHolder holder, final MdlImMessage data, int position) {
        String msgContent = data.msgContent;
        TextView tvContent = holder.getView(R.id.tvContent);

        // 请求远程控制
        if (TextUtils.equals(msgContent, "//request_tele_ctrl")) {
            tvContent.setTextColor(ResourceUtil.getColor(R.color.yellow));
            tvContent.setText(R.string.wait_opposite_accept_remote_control);
        } else {
            if (msgContent.startsWith("//tele_data_")) {
                tvContent.setTextColor(ResourceUtil.getColor(R.color.yellow));
                tvContent.setText(R.string.send_opposite_wave_data);
            } else {
                tvContent.setTextColor(ResourceUtil.getColor(R.color.white));
                tvContent.setText(msgContent);
            }
        }

        holder.setVisible(R.id.pbStatus, false);
        holder.setVisible(R.id.ivSendMsgError, false);
    }

    @Override
    public void onRevokeResult(MdlBaseHttpResp<Integer> resp) {
        // Both loading indicators are stopped before the code is checked, so they end even when
        // the request fails.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // resp.Data is used as a list position: that row is notified and then scrolled to.
        if (resp.Code == 0) {
            recyclerView.notifyItemInserted(messages, resp.Data);
            scrollToPosition(resp.Data);
        }
    }

    @Override
    public void onMessagesLoaded(MdlBaseHttpResp<List<MdlImMessage>> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // Null responses, error codes and empty pages leave the list unchanged. An empty later
        // page therefore adds nothing.
        if (resp == null || resp.Code != 0) return;
        if (resp.Data.isEmpty()) return;

        // Page 1 replaces the list and later pages append at the end. For example, a first page of
        // 20 rows gives a list of 20 and scrolls to index 19.
        if (currentPage == 1) messages.clear();
        messages.addAll(resp.Data);
        chatAdapter.notifyDataSetChanged();
        scrollToPosition(messages.size() - 1);
    }

    @Override
    protected FilePresenter createPresenter() {
        return new FilePresenter(this);
    }

    public void setChatListener(ChatHandleListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_chat_handle;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void initView(View view) {
        // Requires arguments carrying "_ACCOUNT". The cast on the next line means this fragment
        // only works inside a FriendChatActivity.
        account = getArguments().getString("_ACCOUNT");

        ((FriendChatActivity) getActivity()).setController(new ChatInputCallback());

        contentEdit = findView(R.id.etContent);
        contentEdit.addTextChangedListener(this);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // hasFocus is true when the input gains focus. Losing focus is ignored, and a missing
                // listener is tolerated here.
                if (hasFocus && listener != null) listener.onInputFocused();
            }
        });

        chatOptionButton = findView(R.id.ibChatOption);
        sendButton = findView(R.id.tvSend);

        recyclerView = findView(R.id.recyclerView);
        // Given the same list as the adapter, so the position-based notifications see the same
        // contents.
        recyclerView.setDataList(messages);

        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initChatAdapter();
        recyclerView.setAdapter(chatAdapter);
        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is enabled, and it reloads from page 1.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }

            @Override
            public void onLoadMore() {
                loadMoreMessages();
            }
        });

        bindClickListeners();
        // First load happens here, after the adapter and listeners are in place.
        refreshMessages();
    }

    @Override
    public void onSendTextResult(MdlBaseHttpResp<MdlImMessage> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // A null response is ignored, but only after the indicators have been stopped.
        if (resp == null) return;

        LogUtil.d("文本消息发送的情况：%s", resp.Data);
        if (resp.Code == 0) {
            // The message returned by the server is appended at the end. The optimistic text was
            // already cleared in onClick.
            messages.add(resp.Data);
            recyclerView.notifyItemInserted(messages, messages.size() - 1);
            scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onSendImageResult(MdlBaseHttpResp<MdlImMessage> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // Unlike the text result, there is no null check here, so resp must be non-null.
        if (resp.Code == 0) {
            messages.add(resp.Data);
            recyclerView.notifyItemInserted(messages, messages.size() - 1);
            scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Swaps the option button for the send button while there is text. The setText("") after a
        // send fires this again and restores the option button.
        if (s.length() > 0) {
            chatOptionButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            chatOptionButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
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
    public void onDeleteResult(MdlBaseHttpResp<Integer> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        // Same handling as a revoke result: resp.Data is taken as a row position.
        if (resp.Code == 0) {
            recyclerView.notifyItemInserted(messages, resp.Data);
            scrollToPosition(resp.Data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibChatOption:
                // Scrolls to the newest message before the host reacts to the option tap.
                scrollToPosition(messages.size() - 1);
                listener.onChatOptionClicked();
                break;

            case R.id.tvSend:
                // The text is read before the field is cleared. The send button is only visible
                // when the field is non-empty.
                String content = TextUtil.getText(contentEdit);
                // The third argument is the current message count, which is the index the new
                // message would take.
                presenter.sendText(account, content, messages.size());
                contentEdit.setText("");
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The recycler view is released with the view hierarchy and the field is set to null.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Installed on the host activity in initView. Through it the host sends tele data and images
     * and pushes in incoming messages.
     */
    private class ChatInputCallback implements FriendChatActivity.TeleControlListener {
        @Override
        public void sendTeleData(String data) {
            // Passes the last index, which is -1 when the list is empty.
            presenter.sendText(account, data, messages.size() - 1);
        }

        @Override
        public void sendImageData(String path) {
            // Uploads the file at the given path for the account. The result comes back through
            // onSendImageResult.
            presenter.uploadFile(account, new File(path), messages.size() - 1);
        }

        @Override
        public void onChatData(MdlImMessage msg) {
            // Messages pushed by the host are appended and scrolled to without a server reload.
            messages.add(msg);
            int lastIndex = messages.size() - 1;
            recyclerView.notifyItemInserted(messages, lastIndex);
            scrollToPosition(lastIndex);
        }

        @Override
        public void onKeyboardShown() {
            int lastIndex = messages.size() - 1;

            // lastIndex is -1 when the list is empty.
            if (lastIndex > -1) {
                scrollToPosition(lastIndex);
            }
        }

        @Override
        public void onSessionExit() {
            // Empties the shared list and redraws everything at once.
            messages.clear();
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTeleRequest(MdlImMessage msg) {

        }
    }

    /**
     * Implemented by the host and set through setChatListener; these methods are the fragment's
     * outgoing events.
     */
    public interface ChatHandleListener {
        void onRemoteControlRequest(MdlImMessage msg);

        void onInputFocused();

        void onChatOptionClicked();

        void onPlayWaveData(MdlImMessage msg);
    }
}
