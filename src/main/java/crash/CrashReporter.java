package crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting through Bugly. The system property crash.server, when set, points the reports at another server.
 */
public class CrashReporter {

    public static void init(Context context, String appId, boolean debug) {
        String server = System.getProperty("crash.server");
        if (server != null) {
            CrashReport.setServerUrl(server);
        }
        CrashReport.initCrashReport(context, appId, debug);
    }
}
