package com.belnofen.tais;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import prefs.UserSession;
import stub.server.ApiServer;

/**
 * Test support: the stand-in server on a free local port with the app pointed at it, requests made as any user
 * (another user's side of a flow), and waiting for the app's background requests.
 */
public final class Backend {

    public final ApiServer server = new ApiServer();

    /**
     * Starts the server with users given as "email:password:nickname".
     */
    public Backend(String... users) {
        for (String user : users) {
            String[] parts = user.split(":");
            server.addUser(parts[0], parts[1], parts[2]);
        }
        server.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    public void stop() {
        server.stop();
    }

    /**
     * Signs the app in as the user, as the login screen does.
     */
    public void signIn(String email, String password) {
        JsonObject data = post(null, "jwt/auth", "email", email, "password", password).getAsJsonObject("Data");
        UserSession.setUser(email, data.get("username").getAsString(), data.get("token").getAsString());
    }

    public String token(String email, String password) {
        return post(null, "jwt/auth", "email", email, "password", password).getAsJsonObject("Data").get("token").getAsString();
    }

    /**
     * Posts form fields (name, value, ...) with the token and returns the answer.
     */
    public JsonObject post(String token, String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to five seconds.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
