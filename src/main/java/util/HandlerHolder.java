package util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * The app's one main-thread handler. A message whose obj is a Runnable runs it.
 */
public class HandlerHolder {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    if (msg.obj instanceof Runnable) {
                        ((Runnable) msg.obj).run();
                    }
                }
            };
        }
        return handler;
    }
}
