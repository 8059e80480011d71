/*
 * Checks LoginActivity against a Backend holding one account: good credentials sign in and open
 * HomeActivity, and a blank or wrong password is refused without opening it. The offline entry
 * opens the main screen with AppState marked offline. login() builds a fresh activity, fills both
 * fields and taps the login button, and assertOpensHome checks that the screen finishes and starts
 * HomeActivity.
 */
package com.belnofen.tais.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.belnofen.tais.Backend;
import com.belnofen.tais.ui.HomeActivity;
import com.coco.gplove.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.AppState;
import prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Backend backend = new Backend("ann@example.com:secret:Ann");

    @After
    public void stop() {
        backend.stop();
    }

    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static void assertOpensHome(Activity login) {
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodCredentialsOpenTheMainScreen() {
        LoginActivity login = login("ann@example.com", "secret");
        Backend.until(login::isFinishing);
        assertOpensHome(login);
        assertEquals("ann@example.com", UserSession.getEmail());
        // With this account, the session's username is expected to equal the email.
        assertEquals("ann@example.com", UserSession.getUsername());
        assertFalse(AppState.current.offline);
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        // A password of one space counts as empty and is refused locally; the toast is already
        // there with no polling.
        LoginActivity login = login("ann@example.com", " ");
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        login = login("ann@example.com", "wrong");
        Backend.until(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // The server rejects the wrong password with its own toast text, no screen is started and
        // no token is stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserSession.getToken());
    }

    @Test
    public void offlineEntryOpensTheMainScreenOffline() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The offline entry needs no server, so the home screen and offline flag are checked at
        // once.
        login.findViewById(R.id.tvOffline).performClick();
        assertOpensHome(login);
        assertTrue(AppState.current.offline);
    }
}
