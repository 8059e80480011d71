/*
 * Static helpers that log under one tag and show short toasts through the application context.
 * They also keep a ProgressDialog in a static field; each show replaces any earlier one.
 */
package r2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import app.BaseApp;

/**
 * Logging, toasts, and the one loading dialog the screens show and dismiss.
 */
public class LogUtil {

    private static final String TAG = "gplove";

    /**
     * Shared across activities. dismissLoading closes it whichever activity is passed, because the
     * argument is not used.
     */
    private static ProgressDialog loading;

    public static void e(String format, Object... args) {
        Log.e(TAG, text(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, text(format, args));
    }

    private static String text(String format, Object... args) {
        // With no arguments the text is logged as it is, so a message containing % is not run
        // through String.format.
        return args.length == 0 ? format : String.format(format, args);
    }

    public static void toast(int resId) {
        showToast(BaseApp.getContext().getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(BaseApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the loading dialog over the activity, with the message when it is not 0.
     */
    public static void showLoading(Activity activity, int messageId) {
        // Closes any dialog still showing, so it is not left on screen once the field points at
        // the new one.
        dismissLoading(activity);
        loading = new ProgressDialog(activity);
        if (messageId != 0) {
            loading.setMessage(activity.getString(messageId));
        }
        loading.show();
    }

    public static void dismissLoading(Activity activity) {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
