/*
 * Runs a chat screen with one friend that doubles as a remote vibration session between the two
 * users. Text and image chat is handled by an embedded fragment through TeleControlListener, while
 * this activity owns the navigation panel, the permission and picker flow, and the remote-control
 * panel. A session starts with a request and a wait dialog on one side and an accept or reject
 * dialog on the other. The reply arrives as an event-bus message and opens or closes the control
 * panel. While the panel is open, gear changes from the waveform pad are sent to the friend and,
 * in interaction mode, also to the local toy. The mode field and the visibility of the end-remote
 * button and the remote container are the state these paths share.
 */
package com.belnofen.tais.ui.friend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coco.gplove.R;
import com.belnofen.tais.entity.MdlImMessage;
import com.belnofen.tais.service.BluetoothService;
import com.belnofen.tais.ui.wave.HandPaintWaveActivity;
import com.belnofen.tais.ui.wave.LocalWaveListActivity;
import com.belnofen.tais.view.HandPaintView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.MVPBaseActivity;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import app.presenter.TelePresenter;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import core.DataSender;
import core.DurationFormat;
import prefs.UserSession;

import ble.BluetoothHelper;

import dialog.EndRemoteDialog;
import dialog.RemoteRequestDialog;
import dialog.RemoteWaitDialog;

import selector.WaveSelectDialog;

import contract.ChatView;

import q2.EventBusHelper;

import utils.JsonUtil;
import r2.LogUtil;
import r2.ResourceUtil;
import r2.TextUtil;

import com.luck.picture.lib.entity.LocalMedia;

import engine.FileUtil;

import u2.PermissionUtils;

import java.util.List;

public class FriendChatActivity extends MVPBaseActivity<TelePresenter> implements ChatView, View.OnClickListener, ShowWaveFormView.OnGearChangedListener, ImageTextView.OnCheckedListener {

    /**
     * Receives outgoing wave and image data, incoming chat messages and keyboard events. It is
     * assigned through setController and called from the layout listener, onActivityResult and the
     * event-bus handler.
     */
    private TeleControlListener teleController;
    /**
     * Image path handed to sendImageData when request 13 returns RESULT_OK with a non-null intent.
     */
    private String pendingData;
    private String friendAccount;
    // 1: no remote session, 2: remote control, 3: remote interaction
    private int mode = 1;
    private LinearLayout navContainer;
    private ImageView endRemoteView;
    private ConstraintLayout remoteContainer;
    private TextView durationView;
    private ShowWaveFormView waveFormView;
    private ImageTextView loopToggle;
    private ImageTextView floatToggle;
    private HandPaintView handPaintView;
    private ScrollView chatScrollView;
    /**
     * Kept current by the global layout listener, so other paths can hide the soft keyboard before
     * they change panels.
     */
    private boolean keyboardVisible;
    private MediaPlayer chatPlayer;
    private RemoteWaitDialog remoteWaitDialog;
    /**
     * Set by onLeaveChat, which makes onPause skip pausing the waveform view after the chat has
     * been left.
     */
    private boolean paused;
    /**
     * Starts at -1 so that the first computed gear, including 0, always counts as a change.
     */
    private int lastGear = -1;
    /**
     * List position of this chat, passed back to the caller when the settings screen returns 4130.
     */
    private int handlePosition;
    /**
     * Time in milliseconds of the last nonzero gear sent. It starts at 0, so the first nonzero
     * gear always passes the throttle.
     */
    private long lastSendTime;
    /**
     * Created on the first incoming wave message and reused for later ones; stopped in onDestroy.
     */
    private DataSender dataSender;

    @Override
    protected TelePresenter createPresenter() {
        return new TelePresenter(this);
    }

    /**
     * Registers the receiver of outgoing data and chat events. The keyboard listener and
     * onActivityResult call it directly.
     */
    public void setController(TeleControlListener controller) {
        this.teleController = controller;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 101) {
            // Request 101 comes from the photo nav item. Once granted, the picker opens with
            // PictureConfig.CHOOSE_REQUEST, and its result is handled in onActivityResult.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(FileUtil.getEngine())
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isPreviewImage(true)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .isAndroidQTransform(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    public void onHttpResultK(MdlBaseHttpResp mdl) {
    }

    @Override
    public void onHttpResultM(MdlBaseHttpResp mdl) {
    }

    @Override
    public void onHttpResultH(MdlBaseHttpResp mdl) {
    }

    @Override
    public void onHttpResultV(MdlBaseHttpResp mdl) {
    }

    @Override
    public void onHttpResultI(MdlBaseHttpResp mdl) {
    }

    @Override
    public void updateDuration(long duration) {
        // Shows the elapsed session time. The presenter timer runs from startTimer, called when
        // the friend accepts, until one of the stopTimer calls.
        durationView.setText(DurationFormat.format(duration));
    }

    @Override
    public void onHttpResultE(MdlBaseHttpResp mdl) {
    }

    @Override
    public void onHttpResultL(MdlBaseHttpResp mdl) {
    }

    @Override
    public void showLoading() {
        EventBusHelper.showLoading(this);
    }

    @Override
    public void dismissLoading() {
        EventBusHelper.dismissLoading(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_chat;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.dark_black_bg;
    }

    @Override
    protected void initView() {
        // Expects the extras _ACCOUNT, _HANDLE_POSITION and _NICKNAME. The account filters every
        // incoming message and is the target of every tele request.
        friendAccount = getIntent().getStringExtra("_ACCOUNT");
        handlePosition = getIntent().getIntExtra("_HANDLE_POSITION", -1);
        // Adds the chat fragment before the views are looked up. Its callback only reads these
        // views later, when the user interacts with it.
        bindChatHandle(friendAccount);
        setupToolbar(getIntent().getStringExtra("_NICKNAME"));
        chatScrollView = findView(R.id.scrollView);
        // Detects the soft keyboard by comparing the visible window frame with the screen height
        // on every layout pass. While the keyboard is open, it pads the scroll view by the covered
        // height.
        chatScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                chatScrollView.getWindowVisibleDisplayFrame(r);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                // Example: on a 2000 px screen with a visible frame 1100 px tall, keypadHeight is
                // 900, which exceeds 400 (one fifth of the screen), so the padding becomes 900. A
                // 1950 px frame gives 50, which counts as no keyboard.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (Math.abs(keypadHeight) > screenHeight / 5) {
                    chatScrollView.setPadding(0, 0, 0, keypadHeight);
                    teleController.onKeyboardShown();
                    keyboardVisible = true;
                } else {
                    chatScrollView.setPadding(0, 0, 0, 0);
                    keyboardVisible = false;
                }
            }
        });
        endRemoteView = findView(R.id.ivEndRemote);
        navContainer = findView(R.id.llNavContainer);
        remoteContainer = findView(R.id.clRemoteContainer);
        durationView = findView(R.id.tvDuration);
        waveFormView = findView(R.id.showWaveFormView);
        waveFormView.setOnGearChangedListener(this);
        loopToggle = findView(R.id.itvLoop);
        loopToggle.setOnCheckedListener(this);
        floatToggle = findView(R.id.itvFloat);
        floatToggle.setOnCheckedListener(this);
        initHandPaintView();
        bindNavListeners();
    }

    @Override
    public void onChecked(ImageTextView toggle, boolean checked) {
        switch (toggle.getId()) {
            case R.id.itvLoop:
                if (checked) {
                    if (floatToggle.isChecked()) {
                        floatToggle.setChecked(false);
                    }
                    if (handPaintView.isFloat()) {
                        handPaintView.setFloat(false);
                    }
                }
                waveFormView.setLoop(checked);
                handPaintView.setLoop(checked);
                break;
            case R.id.itvFloat:
                if (checked) {
                    if (loopToggle.isChecked()) {
                        loopToggle.setChecked(false);
                    }
                    if (waveFormView.isLoop()) {
                        waveFormView.setLoop(false);
                        handPaintView.setLoop(false);
                    }
                }
                handPaintView.setFloat(checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 48 and 41 come from the wave selector, 13 is the image path,
        // CHOOSE_REQUEST is the gallery picker and 4 is the settings screen. Any result code other
        // than RESULT_OK is ignored for the first four.
        switch (requestCode) {
            case 48:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The //tele_data_ prefix is what onPlayWaveData on the receiving side looks for
                // before it strips the prefix and plays the remaining wave content.
                teleController.sendTeleData("//tele_data_" + data.getStringExtra("_CONTENT"));
                break;
            case 41:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                teleController.sendTeleData("//tele_data_" + data.getStringExtra("_CONTENT"));
                break;
            // Sends the stored pendingData path rather than anything read from the returned
            // intent. The intent only has to be non-null.
            case 13:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data != null) {
                    teleController.sendImageData(pendingData);
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data != null) {
                    List<LocalMedia> temp = PictureSelector.obtainMultipleResult(data);
                    String path;
                    // On Android Q and later, the picker runs with isAndroidQTransform, so the
                    // transformed copy path is used instead of the raw path. Only the first
                    // selection is read, since maxSelectNum is 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        path = temp.get(0).getAndroidQToPath();
                    } else {
                        path = temp.get(0).getPath();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        teleController.sendImageData(path);
                    }
                }
                break;
            // The settings screen answers with 4129 to end the session through the controller, or
            // 4130 to finish this chat and report its list position back to the caller.
            case 4:
                if (resultCode == 4129) {
                    teleController.onSessionExit();
                } else if (resultCode == 4130) {
                    Intent intent = new Intent();
                    intent.putExtra("_HANDLE_POSITION", handlePosition);
                    setResult(4130, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the back control, titles the toolbar with the friend's nickname and turns the right
     * toolbar item into the settings button handled in onClick.
     */
    private void setupToolbar(String title) {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        setToolbarTitle(title);
        TextView rightTv = findView(R.id.toolbarRight);
        rightTv.setVisibility(View.VISIBLE);
        ResourceUtil.setDrawables(rightTv, 0, 0, R.drawable.ic_chat_right_top, 0);
        rightTv.setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHandPaintView() {
        handPaintView = findView(R.id.handPaintView);
        // The waveform view receives the drawn touch data directly, which is how finger movement
        // on the pad becomes gear changes in onGearChanged.
        handPaintView.setOnTouchDataChangedListener(waveFormView);
        // Disables the loop and float toggles while a finger is down, so their exclusivity cannot
        // flip in the middle of a stroke.
        handPaintView.setOnTouchChangedListener(new HandPaintView.OnTouchChangedListener() {
            @Override
            public void onTouchPressed() {
                loopToggle.setEnabled(false);
                floatToggle.setEnabled(false);
            }

            @Override
            public void onTouchReleased() {
                loopToggle.setEnabled(true);
                floatToggle.setEnabled(true);
            }
        });
        handPaintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        handPaintView.addTouchPoint(x, y);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        handPaintView.addTouchPoint(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        handPaintView.endTouch();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the hand-paint view's own touch
                // handling also runs after the points are recorded here.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivEndRemote:
                // On confirm, the session returns to mode 1 and a stop request goes to the friend.
                // Hiding the end button also makes later incoming vibrate messages fall back to
                // vibrateDefault.
                new EndRemoteDialog(this, new EndRemoteDialog.EndRemoteListener() {
                    @Override
                    public void onConfirm() {
                        mode = 1;
                        BluetoothHelper.vibrateDefault();
                        presenter.requestTeleStop(friendAccount);
                        endRemoteView.setVisibility(View.GONE);
                    }
                }).show();
                break;
            case R.id.toolbarRight:
                Intent intent = new Intent(this, FriendChatSettingActivity.class);
                intent.putExtra("_ACCOUNT", friendAccount);
                // Request code 4 pairs with the 4129 and 4130 handling in onActivityResult.
                startActivityForResult(intent, 4);
                break;
            case R.id.tvNavPhoto:
                // Request code 101 leads to onPermissionGranted, which opens the gallery picker.
                PermissionUtils.request(this, 101,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.tvNavWave:
                String[] waves = getResources().getStringArray(R.array.select_2_send_wave);
                new WaveSelectDialog(this, waves, waveModeListener).show();
                break;
            case R.id.tvNavRemoteControl:
                // Remote control (mode 2) drives only the friend's toy, so it needs no local
                // Bluetooth service.
                mode = 2;
                presenter.requestTeleCtrl(friendAccount);
                showRemoteWait();
                break;
            case R.id.tvNavRemoteInteraction:
                // Remote interaction (mode 3) also drives the local toy, so it is refused with a
                // toast unless the Bluetooth service is running.
                if (!BluetoothHelper.ensureServiceRunning(FriendChatActivity.this)) {
                    LogUtil.toast(R.string.no_connected_toys);
                    return;
                }
                mode = 3;
                presenter.requestTeleCtrl(friendAccount);
                showRemoteWait();
                break;
            case R.id.tvStopControl:
                stopRemoteControl();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onGearChanged(float py) {
        // Gears are ignored until a session mode is chosen. The method returns true on every path.
        if (mode == 1) {
            return true;
        }
        // The pad hands on a height py (0 at the top); the gear is 1 - py, so the top drives hardest.
        // The gear is scaled by 20 and truncated, so 0.37 becomes 7. The remote side receives
        // current * 0.1, which is String.valueOf(0.7000000000000001) for 7, not "0.7". The
        // receiving branch multiplies by 10 and truncates back to 7. Keep both scalings in step if
        // either changes.
        int current = (int) ((1 - py) * 20.0F);
        // Only a change of gear is sent. A gear dropped by the throttle still becomes lastGear, so
        // it is not retried until the gear changes again.
        if (current != lastGear) {
            lastGear = current;
            // Gear 0 bypasses the throttle, so the request to stop vibration always goes out. In
            // mode 3, the local toy is reset with vibrateDefault.
            if (current == 0) {
                if (mode == 2) {
                    presenter.requestTeleVibrate(friendAccount, "0");
                } else if (mode == 3) {
                    BluetoothHelper.vibrateDefault();
                    presenter.requestTeleVibrate(friendAccount, "0");
                }
            } else {
                long currentTime = System.currentTimeMillis();
                // throttle remote requests; gears changed too quickly are dropped
                if (currentTime - lastSendTime > 690L) {
                    lastSendTime = currentTime;
                    if (mode == 2) {
                        presenter.requestTeleVibrate(friendAccount, String.valueOf(current * 0.1));
                    } else if (mode == 3) {
                        // The local toy gets the raw gear, for example "7", while the friend gets
                        // the scaled value.
                        BluetoothHelper.sendVibrate(String.valueOf(current));
                        presenter.requestTeleVibrate(friendAccount, String.valueOf(current * 0.1));
                    }
                } else {
                    LogUtil.e("发送远程数据间隔太近，丢档:%s", current);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the waveform view, the duration timer, the notification player and any wave
        // sender, then calls vibrateDefault as every stop path does.
        super.onDestroy();
        waveFormView.release();
        presenter.stopTimer();
        releasePlayer();
        if (dataSender != null) {
            dataSender.stop();
        }
        BluetoothHelper.vibrateDefault();
    }

    @Override
    public void onEventBusMessage(MdlEventBus mdl) {
        super.onEventBusMessage(mdl);
        switch (mdl.eventType) {
            // Event 61456 carries session control messages: vibrate values, accept, reject,
            // invalid and stop.
            case 61456:
                MdlImMessage imMsg = (MdlImMessage) mdl.data;
                LogUtil.e("收到chatControl:%s", JsonUtil.toJson(imMsg));
                // Messages are acted on only when they come from this friend and are addressed to
                // the signed-in user. Otherwise they are logged and dropped.
                if (!TextUtils.equals(imMsg.senderEmail, friendAccount)) {
                    LogUtil.d("推送过来的发送人email:%s 当前好友email:%s", imMsg.senderEmail, friendAccount);
                    return;
                }
                if (!TextUtils.equals(imMsg.receiverEmail, UserSession.getEmail())) {
                    LogUtil.d("推送过来的接收人email:%s 当前用户email:%s", imMsg.receiverEmail, UserSession.getEmail());
                    return;
                }
                String content = imMsg.msgContent;
                if (content.startsWith("//tele_Vibrate_")) {
                    // Only the side that accepted a request shows the end-remote button, so
                    // vibrate values received without it fall back to vibrateDefault instead of
                    // driving the toy.
                    if (endRemoteView.getVisibility() != View.VISIBLE) {
                        BluetoothHelper.vibrateDefault();
                        return;
                    }
                    int gear = (int) (Double.parseDouble(content.split("//tele_Vibrate_")[1]) * 10.0);
                    BluetoothHelper.vibrate(gear);
                    return;
                }
                switch (content) {
                    // The requesting side learns of acceptance here. It closes the wait dialog,
                    // swaps the nav panel for the control panel and starts the session timer.
                    case "//request_tele_accept":
                        dismissRemoteDialog();
                        if (navContainer.getVisibility() == View.VISIBLE) {
                            navContainer.setVisibility(View.GONE);
                        }
                        remoteContainer.setVisibility(View.VISIBLE);
                        if (keyboardVisible) {
                            TextUtil.hideKeyboard(this);
                        }
                        presenter.startTimer();
                        break;
                    case "//request_tele_reject":
                        dismissRemoteDialog();
                        LogUtil.toast(R.string.reject_tele_request);
                        break;
                    case "//request_tele_invalid":
                        dismissRemoteDialog();
                        LogUtil.toast(R.string.no_toys_or_not_support);
                        break;
                    // The friend ended the session. The control state is reset in the same way as
                    // in stopRemoteControl, but only if the panel is open, and the end button is
                    // hidden on either side.
                    case "//request_tele_stop":
                        dismissRemoteDialog();
                        BluetoothHelper.vibrateDefault();
                        if (remoteContainer.getVisibility() == View.VISIBLE) {
                            floatToggle.setChecked(false);
                            loopToggle.setChecked(false);
                            waveFormView.reset();
                            waveFormView.setLoop(false);
                            handPaintView.setFloat(false);
                            handPaintView.setLoop(false);
                            remoteContainer.setVisibility(View.GONE);
                            presenter.stopTimer();
                        }
                        endRemoteView.setVisibility(View.GONE);
                        LogUtil.toast(R.string.opposite_stop_tele);
                        break;
                    default:
                        break;
                }
                break;
            // Event 61472 carries chat messages. Type 1 text equal to //request_tele_ctrl is a
            // session invitation, and every other message is forwarded to the chat fragment.
            case 61472:
                MdlImMessage chatMsg = (MdlImMessage) mdl.data;
                LogUtil.e("收到chatMsg:%s", JsonUtil.toJson(chatMsg));
                if (!TextUtils.equals(chatMsg.senderEmail, friendAccount)) {
                    LogUtil.d("推送过来的发送人email:%s 当前好友email:%s", chatMsg.senderEmail, friendAccount);
                    return;
                }
                if (!TextUtils.equals(chatMsg.receiverEmail, UserSession.getEmail())) {
                    LogUtil.d("推送过来的接收人email:%s 当前用户email:%s", chatMsg.receiverEmail, UserSession.getEmail());
                    return;
                }
                if (chatMsg.msgType == 1) {
                    String teleMsg = chatMsg.msgContent;
                    if (TextUtils.isEmpty(teleMsg)) {
                        LogUtil.d("消息内容为空-------------");
                        return;
                    }
                    if (TextUtils.equals(teleMsg, "//request_tele_ctrl")) {
                        teleController.onTeleRequest(chatMsg);
                        showRemoteRequest();
                    } else {
                        teleController.onChatData(chatMsg);
                    }
                } else {
                    teleController.onChatData(chatMsg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // After onLeaveChat has set paused, the waveform view is no longer paused here.
        if (!paused) {
            waveFormView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the waveform view each time the activity becomes visible, pairing with the pause
        // in onPause.
        waveFormView.resume();
    }

    @Override
    protected void onLeaveChat() {
        // Marks the chat as left and ends an open remote session before the base class handles
        // leaving.
        paused = true;
        if (remoteContainer.getVisibility() == View.VISIBLE) {
            stopRemoteControl();
        }
        // Blocks the calling thread for 180 ms between the stop request and the base handling.
        TextUtil.sleep(180L);
        super.onLeaveChat();
    }

    private void bindNavListeners() {
        endRemoteView.setOnClickListener(this);
        findView(R.id.tvNavPhoto).setOnClickListener(this);
        findView(R.id.tvNavWave).setOnClickListener(this);
        findView(R.id.tvNavRemoteControl).setOnClickListener(this);
        findView(R.id.tvNavRemoteInteraction).setOnClickListener(this);
        findView(R.id.tvStopControl).setOnClickListener(this);
    }

    /**
     * Attaches the chat fragment to flChatHandle with the friend's account as an argument and a
     * callback that ties its events back to this activity's panels.
     */
    private void bindChatHandle(String friendAccount) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FriendChatHandleFragment chatHandleFragment = new FriendChatHandleFragment();
        chatHandleFragment.setChatListener(new ChatHandleCallback());
        Bundle arguments = new Bundle();
        arguments.putString("_ACCOUNT", friendAccount);
        chatHandleFragment.setArguments(arguments);
        transaction.add(R.id.flChatHandle, chatHandleFragment);
        transaction.commit();
    }

    private void releasePlayer() {
        // Stops and frees the notification player and clears the field, so a later playChatSound
        // creates a fresh one and a second call does nothing.
        if (chatPlayer != null) {
            chatPlayer.stop();
            chatPlayer.release();
            chatPlayer = null;
        }
    }

    private void dismissRemoteDialog() {
        // Clears the field after dismissing, so the several reply messages that call this only
        // dismiss the wait dialog once.
        if (remoteWaitDialog != null) {
            remoteWaitDialog.dismiss();
            remoteWaitDialog = null;
        }
    }

    private void showRemoteRequest() {
        // An invitation can only be answered with a running Bluetooth service and at least one
        // connected toy. With zero toys, the friend is told the request is invalid. With the
        // service stopped, only a toast is shown.
        if (BluetoothHelper.isServiceStopped()) {
            LogUtil.toast(R.string.close_ble_notice);
            return;
        }
        int toys = BluetoothService.instance.getConnectedDevices().size();
        if (toys == 0) {
            LogUtil.toast(R.string.be_invited_but_no_toys);
            presenter.requestTeleInvalid(friendAccount);
            return;
        }
        playChatSound();
        // Accepting makes this side the controlled one. The visible end button is what lets
        // incoming vibrate messages reach the toy.
        new RemoteRequestDialog(this, new RemoteRequestDialog.RequestListener() {
            @Override
            public void onAccept() {
                presenter.requestTeleAccept(friendAccount);
                endRemoteView.setVisibility(View.VISIBLE);
                if (navContainer.getVisibility() == View.VISIBLE) {
                    navContainer.setVisibility(View.GONE);
                }
                if (keyboardVisible) {
                    TextUtil.hideKeyboard(FriendChatActivity.this);
                }
            }

            @Override
            public void onReject() {
                presenter.requestTeleReject(friendAccount);
            }
        }).show();
    }

    private void showRemoteWait() {
        // Cancelling the wait sends a stop request. The dialog is kept in remoteWaitDialog so the
        // accept, reject, invalid or stop reply can close it.
        remoteWaitDialog = new RemoteWaitDialog(this, new RemoteWaitDialog.WaitListener() {
            @Override
            public void onCancel() {
                presenter.requestTeleStop(friendAccount);
            }
        });
        remoteWaitDialog.show();
    }

    private void stopRemoteControl() {
        // Only mode 3 drives the local toy, so only then is it reset before the mode returns to 1
        // and the panel state is cleared.
        if (mode == 3) {
            BluetoothHelper.vibrateDefault();
        }
        mode = 1;
        presenter.requestTeleStop(friendAccount);
        waveFormView.reset();
        waveFormView.setLoop(false);
        floatToggle.setChecked(false);
        loopToggle.setChecked(false);
        handPaintView.setFloat(false);
        handPaintView.setLoop(false);
        remoteContainer.setVisibility(View.GONE);
        presenter.stopTimer();
    }

    /**
     * Callbacks the chat fragment side implements to send wave or image data, receive chat and
     * invitation messages, react to the keyboard and end the session.
     */
    public interface TeleControlListener {
        void onSessionExit();

        void sendTeleData(String data);

        void sendImageData(String path);

        void onTeleRequest(MdlImMessage chatMsg);

        void onChatData(MdlImMessage chatMsg);

        void onKeyboardShown();
    }

    /**
     * Position 0 opens the hand-paint editor (request 48) and position 1 opens the local wave list
     * (request 41). Both ask for wave data, which returns as _CONTENT.
     */
    private WaveSelectDialog.WaveSelectListener waveModeListener = new WaveSelectDialog.WaveSelectListener() {
        @Override
        public void onWaveSelected(int position) {
            switch (position) {
                case 0:
                    Intent handPaintIntent = new Intent(FriendChatActivity.this, HandPaintWaveActivity.class);
                    handPaintIntent.putExtra("_NEED_WAVE_DATA", true);
                    startActivityForResult(handPaintIntent, 48);
                    break;
                case 1:
                    Intent localIntent = new Intent(FriendChatActivity.this, LocalWaveListActivity.class);
                    localIntent.putExtra("_NEED_WAVE_DATA", true);
                    startActivityForResult(localIntent, 41);
                    break;
                default:
                    break;
            }
        }
    };

    private void playChatSound() {
        // Lazily creates the incoming-invitation sound. If it is already playing, the call is
        // ignored rather than restarting it.
        if (chatPlayer == null) {
            chatPlayer = MediaPlayer.create(this, R.raw.new_chat_msg);
        }
        if (chatPlayer.isPlaying()) {
            return;
        }
        chatPlayer.setLooping(false);
        chatPlayer.start();
    }

    /**
     * Bridges fragment events to this activity: input focus, the options button, invitations and
     * playback of received wave data.
     */
    private class ChatHandleCallback implements FriendChatHandleFragment.ChatHandleListener {
        @Override
        public void onInputFocused() {
            if (navContainer.getVisibility() == View.VISIBLE) {
                navContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChatOptionClicked() {
            if (keyboardVisible) {
                TextUtil.hideKeyboard(FriendChatActivity.this);
                return;
            }
            if (remoteContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            if (navContainer.getVisibility() == View.VISIBLE) {
                navContainer.setVisibility(View.GONE);
            } else {
                navContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRemoteControlRequest(MdlImMessage msg) {
            showRemoteRequest();
        }

        @Override
        public void onPlayWaveData(MdlImMessage msg) {
            // Plays a received //tele_data_ message by handing the text after the prefix to the
            // shared DataSender. Nothing is played if the Bluetooth service cannot be ensured.
            if (1 == msg.msgType) {
                String content = msg.msgContent;
                if (content.startsWith("//tele_data_")) {
                    if (!BluetoothHelper.ensureServiceRunning(FriendChatActivity.this)) {
                        return;
                    }
                    String waveData = content.split("//tele_data_")[1];
                    if (dataSender == null) {
                        dataSender = new DataSender();
                    }
                    dataSender.send(waveData);
                }
            }
        }
    }
}
