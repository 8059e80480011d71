package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.BaseApp;

/**
 * What the app keeps between launches: the first-launch flag, the signed-in user and the names given to toys.
 */
public class UserSession {

    private static SharedPreferences prefs() {
        return BaseApp.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunch() {
        return !prefs().getBoolean("launched", false);
    }

    public static void setLaunched() {
        prefs().edit().putBoolean("launched", true).apply();
    }

    public static String getDeviceName(String address, String fallbackName) {
        return prefs().getString("device_name_" + address, fallbackName);
    }

    public static void saveDeviceName(String address, String name) {
        prefs().edit().putString("device_name_" + address, name).apply();
    }

    /**
     * Stores the signed-in user; null values sign out.
     */
    public static void setUser(String email, String username, String token) {
        prefs().edit().putString("email", email).putString("username", username).putString("token", token).apply();
    }

    public static String getEmail() {
        return prefs().getString("email", null);
    }

    /**
     * The account the user signs in with, i.e. the email; the server's nickname is not the account.
     */
    public static String getUsername() {
        return getEmail();
    }

    public static String getToken() {
        return prefs().getString("token", null);
    }
}
