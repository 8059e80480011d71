/*
 * Puts the default locale into the context's resources in place, and returns a configuration
 * context built from the same settings.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the device's language to the app's resources.
 */
public class LocaleUtil {

    @SuppressWarnings("deprecation")
    public static Context applyLanguage(Context context) {
        // A copy is edited, so the same settings can be both applied in place and used for the new
        // context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.getDefault());
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
