package q2;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import r2.LogUtil;

/**
 * The app's one event bus, and the loading dialog the MVP screens show while a request runs.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void showLoading(Activity activity) {
        LogUtil.showLoading(activity, 0);
    }

    public static void hideLoading(Activity activity) {
        LogUtil.dismissLoading(activity);
    }

    public static void dismissLoading(Activity activity) {
        hideLoading(activity);
    }
}
