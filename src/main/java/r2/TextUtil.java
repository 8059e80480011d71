/*
 * Unrelated static helpers for the process name, locale-aware formatting, trimmed TextView text,
 * GPS state, the soft keyboard and sleeping.
 */
package r2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Small helpers for text, the keyboard, GPS and the process.
 */
public class TextUtil {

    /**
     * From Android 9 the platform call gives the name. Earlier versions read the first line of
     * /proc/self/cmdline, and a read failure gives null.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            // trim strips the trailing NUL bytes, since it removes every character at or below
            // space from both ends.
            return reader.readLine().trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static String format(String format, Object... args) {
        // Uses the device's locale, so digits and separators can differ from output formatted with
        // Locale.US.
        return String.format(Locale.getDefault(), format, args);
    }

    public static String getText(TextView view) {
        return view.getText().toString().trim();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the location settings; the answer comes back as request code 2.
     */
    public static void openGpsSettings(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left alone.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
