package app;

import android.app.Application;
import android.content.Context;

/**
 * The app's base: keeps the application context for the helpers and the folder the app writes its files to.
 */
public class BaseApp extends Application {

    private static Context context;

    public String rootPath;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        rootPath = getFilesDir().getAbsolutePath();
    }
}
