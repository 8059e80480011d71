package core;

import java.util.Locale;

/**
 * A duration in seconds as "mm:ss", or "h:mm:ss" from an hour on.
 */
public class DurationFormat {

    public static String format(long seconds) {
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
