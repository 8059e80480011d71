/*
 * Exercises the friend chat screen against an in-process Backend: setUp registers three accounts,
 * makes the first two friends and signs in as the first, and most tests then open
 * FriendChatActivity on that friend. The screen is read through rows(), which gives each message
 * row's layout name and text. The server is read through sent(), which fetches the conversation
 * with the friend's token. Incoming pushes come from push(), which broadcasts a JPush message
 * intent and drains the main looper. Time moves with idle() on the paused main looper, and
 * stroke() also sleeps real time. tearDown destroys any opened activity, stops the backend and
 * clears the Bluetooth service singleton.
 */
package com.belnofen.tais.ui.friend;

import static com.belnofen.tais.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.tais.Backend;
import com.belnofen.tais.entity.MdlImMessage;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BluetoothService;
import com.belnofen.tais.ui.ConnectBleDeviceActivityTest;
import com.belnofen.tais.ui.BrowserViewPagerActivity;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;
import com.belnofen.tais.ui.wave.HandPaintWaveActivity;
import com.belnofen.tais.ui.wave.LocalWaveListActivity;
import com.belnofen.tais.view.HandPaintView;
import com.coco.gplove.R;
import com.google.gson.JsonElement;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import ble.BleUuids;
import cn.jpush.android.api.JPushInterface;
import core.DataSender;
import prefs.UserSession;
import utils.JsonUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FriendChatTest {

    /**
     * TOY is the Bluetooth address that connectToy() connects and that the incoming-control test
     * later disconnects.
     */
    static final String ME = "a@x.com", FRIEND = "b@x.com", TOY = "00:11:22:33:44:55";
    Backend backend;
    /**
     * The friend's token is fetched before signIn(ME), so UserSession afterwards holds ME's token
     * while the friend's side stays reachable through this field.
     */
    String friendToken;
    ActivityController<FriendChatActivity> controller;
    FriendChatActivity chat;
    RecyclerView list;

    @Before
    public void setUp() {
        // Each argument is an account written as email, password and name separated by colons;
        // every test logs in with the password "pw".
        backend = new Backend(ME + ":pw:Ann", FRIEND + ":pw:Bob", "c@x.com:pw:Cat");
        friendToken = backend.token(FRIEND, "pw");
        // The friend applies and ME then agrees with ME's own session token, so the order is
        // fixed: the apply must exist before the agree, and signIn must come before
        // UserSession.getToken() is read.
        backend.post(friendToken, "friend/apply", "email", ME);
        backend.signIn(ME, "pw");
        backend.post(UserSession.getToken(), "friend/agree", "email", FRIEND);
    }

    @After
    public void tearDown() {
        // controller stays null in tests that never call open(), such as the HandPaintView loop
        // test.
        if (controller != null) {
            controller.destroy();
        }
        backend.stop();
        // The service instance is static, so it is cleared to keep a later test from reaching this
        // test's Bluetooth service.
        BluetoothService.instance = null;
    }

    void open() {
        // "_ACCOUNT" picks the chat partner and "_NICKNAME" is what the first test expects in the
        // toolbar title, "Bob".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
                .putExtra("_ACCOUNT", FRIEND).putExtra("_NICKNAME", "Bob");
        // setup() takes the activity through create, start and resume, so its views exist when
        // findViewById runs.
        controller = Robolectric.buildActivity(FriendChatActivity.class, intent).setup();
        chat = controller.get();
        list = chat.findViewById(R.id.recyclerView);
    }

    void idle(long millis) {
        // idleFor advances the looper clock and runs every task due within that span; this is how
        // timers, playback steps and the screen's delayed work are driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The rows' view types (layouts) and texts, as shown. */
    List<String> rows() {
        // A short idle first lets pending adapter updates and layout run before the children are
        // read.
        idle(50);
        List<String> rows = new ArrayList<>();
        // Child 0 is the list's header row, not a message, so counting starts at 1; this is also
        // why rows().size() equals the message count.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tvContent);
            // The view type is a layout resource id, so its entry name with the shared prefix
            // removed gives strings like "text_receiver"; rows without tvContent, such as
            // pictures, read as just "photo_receiver".
            rows.add(chat.getResources().getResourceEntryName(list.getChildViewHolder(row).getItemViewType())
                    .replace("_item_activity_friend_chat_", "") + (text == null ? "" : " " + text.getText()));
        }
        return rows;
    }

    /** The friend's side of the chat, oldest first. */
    List<String> sent() {
        List<String> contents = new ArrayList<>();
        // Asking with the friend's token for the history with ME returns the whole conversation in
        // both directions. For example, in the first test index 4 is the uploaded picture, after
        // "hi", "hello", the picture URL and "yo".
        for (JsonElement m : backend.post(friendToken, "chatMsg/historyList", "email", ME).getAsJsonArray("Data")) {
            contents.add(m.getAsJsonObject().get("msgContent").getAsString());
        }
        return contents;
    }

    /**
     * type 61472 becomes the JSON type "chat" and any other value becomes "control". msgType is
     * always 1 and the receiver is always ME, so only the sender and content vary.
     */
    static void push(int type, String from, String content) {
        MdlImMessage m = new MdlImMessage();
        m.senderEmail = from;
        m.receiverEmail = ME;
        m.msgContent = content;
        m.msgType = 1;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.coco.gplove")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{type:" + (type == 61472 ? "chat" : "control") + ",data:" + JsonUtil.toJson(m) + "}"));
        // Draining the looper delivers the broadcast and runs the screen's handling, so assertions
        // right after push() see its effect without polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyTextPicturesAndPushes() throws Exception {
        // The test checks only that this URL string is passed through to the photo row and the
        // picture browser.
        String pic = backend.server.baseUrl() + "files/none.png";
        // Seeded in order: a text from the friend, a text from ME, then a msgType 2 picture from
        // the friend; these render as receiver text, sender text and receiver photo.
        backend.post(friendToken, "chatMsg/sendMsg", "receiverEmail", ME, "msgContent", "hi", "msgType", "1");
        backend.post(UserSession.getToken(), "chatMsg/sendMsg", "receiverEmail", FRIEND, "msgContent", "hello", "msgType", "1");
        backend.post(friendToken, "chatMsg/sendMsg", "receiverEmail", ME, "msgContent", pic, "msgType", "2");
        open();
        // The history loads asynchronously, so until() polls until all three rows show.
        until(() -> rows().size() == 3);
        assertEquals(List.of("text_receiver hi", "text_sender hello", "photo_receiver"), rows());
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.toolbarTitle)).getText().toString());

        TextView input = chat.findViewById(R.id.etContent);
        input.setText("yo");
        chat.findViewById(R.id.tvSend).performClick();
        // The input is already empty right after the click, before the server round trip; the new
        // row only appears later.
        assertEquals("", input.getText().toString());
        until(() -> rows().size() == 4);
        assertEquals("text_sender yo", rows().get(3));

        // A real 4x4 PNG is written into the cache so the picked picture has a file to upload.
        File file = new File(chat.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permissions are granted beforehand; the next lines expect the photo button to
        // start the picker at once.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.tvNavPhoto).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setAndroidQToPath(file.getPath());
        // The picker's answer is built with PictureSelector.putIntentResult around one LocalMedia
        // whose Android Q path is the file just written.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        until(() -> rows().size() == 5);
        assertEquals("photo_sender", rows().get(4));
        String url = sent().get(4);
        // The uploaded picture must be stored under the backend's files/ path and keep its .png
        // extension.
        assertTrue(url, url.startsWith(backend.server.baseUrl() + "files/") && url.endsWith(".png"));

        push(61472, "c@x.com", "other");
        push(61472, FRIEND, "pushed");
        assertEquals("text_receiver pushed", rows().get(5));
        assertEquals(6, rows().size());

        // Child 3 is the third message row, the history picture; tapping it opens the browser on
        // that picture.
        list.getChildAt(3).findViewById(R.id.sivContent).performClick();
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertEquals(BrowserViewPagerActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(pic, browser.getStringExtra("_MSG_PIC_PATH "));
        // The browser receives every picture in the chat in order: the history picture first, then
        // the uploaded one.
        assertEquals(List.of(pic, url), browser.getStringArrayListExtra("_MSG_PIC_PATH_LIST"));
    }

    @Test
    public void remoteControlRequestAnswersGearsAndStop() throws InterruptedException {
        open();
        View panel = chat.findViewById(R.id.clRemoteContainer);
        TextView duration = chat.findViewById(R.id.tvDuration);
        // Tapping remote control shows a waiting dialog and sends "//request_tele_ctrl", which
        // until() then finds on the server.
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        until(() -> sent().contains("//request_tele_ctrl"));

        // A "control" push carrying the accept closes the dialog, shows the control panel and
        // starts the timer at 00:00.
        push(61456, FRIEND, "//request_tele_accept");
        assertTrue(!wait.isShowing() && panel.getVisibility() == View.VISIBLE);
        assertEquals("00:00", duration.getText().toString());
        // After 2.5 s the timer reads 00:02, so it shows whole elapsed seconds.
        idle(2500);
        assertEquals("00:02", duration.getText().toString());

        // Strokes at 10%, 85% and 100% of the pad height, top to bottom.
        stroke(0.1f);
        stroke(0.85f);
        stroke(1f);
        until(() -> levels().size() == 3);
        List<Integer> levels = levels();
        // Levels are decoded as in levels(): near the top gives at least 17, at 85% at most 3, and
        // at the very bottom 0.
        assertTrue(levels.toString(), levels.get(0) >= 17 && levels.get(1) <= 3 && levels.get(2) == 0);

        // A stop push hides the panel and shows the opposite-stop toast.
        push(61456, FRIEND, "//request_tele_stop");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(chat.getString(R.string.opposite_stop_tele), ShadowToast.getTextOfLatestToast());

        // Each new request is answered once by reject and once by invalid; each answer gives its
        // own toast and leaves no waiting dialog showing.
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        push(61456, FRIEND, "//request_tele_reject");
        assertEquals(chat.getString(R.string.reject_tele_request), ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        push(61456, FRIEND, "//request_tele_invalid");
        assertEquals(chat.getString(R.string.no_toys_or_not_support), ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // remote interaction also drives the local toy
        Robolectric.buildService(Api18Service.class).create();
        ShadowBluetoothGatt toy = connectToy();
        // Remote interaction, once accepted, sends each stroke to the friend and also writes it to
        // the local toy.
        chat.findViewById(R.id.tvNavRemoteInteraction).performClick();
        push(61456, FRIEND, "//request_tele_accept");
        stroke(0.1f);
        // Non-digits are stripped from the toy's last command, so "Vibrate:17;" reads as 17.
        int top = Integer.parseInt(new String(toy.getLatestWrittenBytes()).replaceAll("\\D", ""));
        stroke(0.85f);
        int bottom = Integer.parseInt(new String(toy.getLatestWrittenBytes()).replaceAll("\\D", ""));
        until(() -> levels().size() == 5);
        // Levels 3 and 4 on the server are the ones from this session and must equal the values
        // written to the local toy.
        assertEquals(List.of(top, bottom), levels().subList(3, 5));
        assertTrue(top >= 17 && bottom <= 3);
    }

    /** Connects the toy through the running Bluetooth service and Robolectric's GATT shadow. */
    static ShadowBluetoothGatt connectToy() {
        // The service starts the connection first; ConnectBleDeviceActivityTest.connectToy then
        // completes the GATT link for the device with the UART service UUID, and the returned
        // shadow records every write.
        BluetoothService.instance.connect(TOY);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TOY);
        return shadowOf(ConnectBleDeviceActivityTest.connectToy(device, BleUuids.uartServiceUuid.getUuid()));
    }

    /** Holds a finger on the pad at the fraction of its height, lifts it and waits out the send throttle. */
    void stroke(float fraction) throws InterruptedException {
        View pad = chat.findViewById(R.id.handPaintView);
        long now = SystemClock.uptimeMillis();
        // Down and up share the same time stamps, x = 10 and y = fraction × pad height; for
        // example, 0.85 on an 800 px pad gives y = 680.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fraction * pad.getHeight(), 0));
        // The finger stays down for 200 ms of looper time before lifting, so the pad can report
        // the held position.
        idle(200);
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, fraction * pad.getHeight(), 0));
        idle(200);
        Thread.sleep(700); // the chat throttles sends by the wall clock
    }

    /** The levels the friend received, read back as the friend's side reads them. */
    List<Integer> levels() {
        // Only vibrate commands count. The number after the prefix is multiplied by 10 and
        // truncated by the int cast; for example, "0.7000000000000001" gives 7.000…01, which
        // becomes 7.
        return sent().stream().filter(s -> s.startsWith("//tele_Vibrate_"))
                .map(s -> (int) (Double.parseDouble(s.substring("//tele_Vibrate_".length())) * 10)).toList();
    }

    @Test
    public void incomingControlDrivesOwnToysOnlyAfterAcceptAndWavesPlayOnlyWithToys() {
        Robolectric.buildService(Api18Service.class).create();
        // Every media source reports a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        open();
        // A control request that arrives while no toy is connected is answered automatically with
        // "//request_tele_invalid".
        push(61472, FRIEND, "//request_tele_ctrl");
        until(() -> sent().contains("//request_tele_invalid"));

        ShadowBluetoothGatt toy = connectToy();
        // Before any request has been accepted, an incoming vibrate command still writes to the
        // toy, but with level 0.
        push(61456, FRIEND, "//tele_Vibrate_0.7000000000000001");
        assertEquals("Vibrate:0;", new String(toy.getLatestWrittenBytes()));
        push(61472, FRIEND, "//request_tele_ctrl");
        // Confirming the incoming request dialog sends the accept; after that, the same command
        // drives the toy at level 7.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> sent().contains("//request_tele_accept"));
        push(61456, FRIEND, "//tele_Vibrate_0.7000000000000001");
        assertEquals("Vibrate:7;", new String(toy.getLatestWrittenBytes()));

        // A "//tele_data_" push with the values 5 and 10 shows as a wave message the user can tap.
        push(61472, FRIEND, "//tele_data_5,10");
        // rows().size() counts the message rows and child 0 is the header, so the child at that
        // index is the newest message.
        TextView wave = list.getChildAt(rows().size()).findViewById(R.id.tvContent);
        assertEquals(chat.getString(R.string.receive_one_wave_data_click_2_play), wave.getText().toString());
        List<String> played = new ArrayList<>();
        wave.performClick();
        // The toy's last command is sampled once per DataSender.STEP: 5, then 10, then 0 once the
        // wave has ended.
        for (int i = 0; i < 3; i++) {
            played.add(new String(toy.getLatestWrittenBytes()));
            idle(DataSender.STEP);
        }
        assertEquals(List.of("Vibrate:5;", "Vibrate:10;", "Vibrate:0;"), played);
        // After the disconnect, tapping the wave opens the connect screen instead. The toy's last
        // write stays "Vibrate:0;", so nothing more was sent.
        BluetoothService.instance.disconnect(TOY);
        idle(500);
        wave.performClick();
        assertEquals(ConnectBleDeviceActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Vibrate:0;", new String(toy.getLatestWrittenBytes()));
    }

    @Test
    public void drawnWaveIsKeptReturnedAndSent() {
        // "_NEED_WAVE_DATA" makes the paint screen hand its wave back as the result under
        // "_CONTENT".
        Intent need = new Intent(RuntimeEnvironment.getApplication(), HandPaintWaveActivity.class).putExtra("_NEED_WAVE_DATA", true);
        HandPaintWaveActivity paint = Robolectric.buildActivity(HandPaintWaveActivity.class, need).setup().get();
        View view = paint.findViewById(R.id.handPaintView);
        long now = SystemClock.uptimeMillis();
        // Down at the top, move to the bottom and up at the bottom, with looper time between
        // events; the assertion pins the sampled result of this gesture as "20,20,0".
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        idle(70);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, view.getHeight(), 0));
        idle(70);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, view.getHeight(), 0));
        idle(200);
        paint.findViewById(R.id.toolbarRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        String wave = shadowOf(paint).getResultIntent().getStringExtra("_CONTENT");
        assertEquals("20,20,0", wave);

        // The wave list opens with the same extras; picking item 0 returns the wave just drawn,
        // which shows the drawn wave was kept.
        LocalWaveListActivity local = Robolectric.buildActivity(LocalWaveListActivity.class,
                new Intent(need).setClass(paint, LocalWaveListActivity.class)).setup().get();
        ListView waves = local.findViewById(R.id.lvWaves);
        waves.performItemClick(null, 0, 0);
        assertEquals(wave, shadowOf(local).getResultIntent().getStringExtra("_CONTENT"));

        open();
        // The wave button shows a choice dialog, and item 0 starts the draw screen for a result.
        chat.findViewById(R.id.tvNavWave).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent draw = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(HandPaintWaveActivity.class.getName(), draw.getComponent().getClassName());
        // The drawn wave is fed back as the draw screen's result, and the chat sends it and shows
        // a sender row.
        shadowOf(chat).receiveResult(draw, Activity.RESULT_OK, new Intent().putExtra("_CONTENT", wave));
        until(() -> rows().size() == 1);
        assertEquals("text_sender " + chat.getString(R.string.send_opposite_wave_data), rows().get(0));
        // The wave reaches the server as "//tele_data_" followed by its values, and it is the only
        // message in this conversation.
        assertEquals(List.of("//tele_data_20,20,0"), sent());
    }

    @Test
    public void afterReleaseLoopReplaysTheStrokeFloatHoldsElseRest() {
        // The view comes from a paint screen built without extras; points are fed to it directly
        // rather than through touch events.
        HandPaintView view = Robolectric.buildActivity(HandPaintWaveActivity.class).setup().get().findViewById(R.id.handPaintView);
        List<Float> heights = new ArrayList<>();
        view.setOnTouchDataChangedListener(heights::add);
        view.setLoop(true);
        view.addTouchPoint(0, 0);
        idle(70);
        view.addTouchPoint(0, view.getHeight());
        idle(50);
        view.endTouch();
        idle(150);
        view.setLoop(false);
        view.setFloat(true);
        idle(100);
        view.setFloat(false);
        idle(100);
        // The listener receives heights as fractions of the view. The expected list pins the order
        // of what the live stroke, its replay while looping and the float phase report.
        assertEquals(List.of(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f), heights);
    }
}
