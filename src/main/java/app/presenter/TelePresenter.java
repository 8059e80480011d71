/*
 * Sends the remote-session control strings to a friend as chat messages and counts the session's
 * length on the handler from HandlerHolder. Each request method only picks the string, and send
 * posts it and ignores the answer. The timer runs tick, which shows the whole seconds since
 * startTime and schedules itself again one second later until stopTimer removes it.
 */
package app.presenter;

import android.os.SystemClock;

import com.sandy.guoguo.babylib.ui.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ChatApi;
import contract.ChatView;
import util.HandlerHolder;

/**
 * A remote session with a friend: the control strings sent to the friend, and the session's timer.
 */
public class TelePresenter extends BasePresenter<ChatView> {

    private long startTime;

    /**
     * It reposts itself each time it runs, so one removeCallbacks in stopTimer ends the chain;
     * seconds are rounded down, so 2999 ms shows 2.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            view.updateDuration((SystemClock.elapsedRealtime() - startTime) / 1000);
            HandlerHolder.getHandler().postDelayed(this, 1000);
        }
    };

    public TelePresenter(ChatView view) {
        super(view);
    }

    public void requestTeleCtrl(String friend) {
        send(friend, "//request_tele_ctrl");
    }

    public void requestTeleAccept(String friend) {
        send(friend, "//request_tele_accept");
    }

    public void requestTeleReject(String friend) {
        send(friend, "//request_tele_reject");
    }

    public void requestTeleInvalid(String friend) {
        send(friend, "//request_tele_invalid");
    }

    public void requestTeleStop(String friend) {
        send(friend, "//request_tele_stop");
    }

    public void requestTeleVibrate(String friend, String level) {
        // The level is appended as given, so level "3" sends "//tele_Vibrate_3".
        send(friend, "//tele_Vibrate_" + level);
    }

    private void send(String friend, String content) {
        Map<String, Object> data = new HashMap<>();
        data.put("receiverEmail", friend);
        data.put("msgContent", content);
        // The answer is read with Data as Object and then dropped, so a failed send goes
        // unnoticed.
        ApiClient.call(ApiClient.create(ChatApi.class).sendControl(data), Object.class, resp -> {
        });
    }

    /**
     * Shows 0 at once, then the seconds since the start once a second.
     */
    public void startTimer() {
        // Stopping first keeps a second start from running two tick chains at once.
        stopTimer();
        startTime = SystemClock.elapsedRealtime();
        tick.run();
    }

    public void stopTimer() {
        HandlerHolder.getHandler().removeCallbacks(tick);
    }
}
