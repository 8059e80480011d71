// Stand-in for JPush's Android SDK (not served). The push service itself is not rebuilt: nothing runs on init; runs and tests deliver a push by sending the custom-message broadcast that service would send.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
