/*
 * Walks one pass from the launcher to the home screen against the local Backend server, which
 * holds one registered user. Each screen starts the next, and show builds that next activity from
 * the intent the previous one recorded. The pass waits out the splash timer, swipes the guide,
 * fills and submits the login form, and waits for the login request. It then clicks every home tab
 * after the first. After each step, print walks the visible view tree and writes out all non-empty
 * texts.
 */
package com.belnofen.tais;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnofen.tais.ui.MyApp;
import com.coco.gplove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host, from the launcher intent and prints what each screen it reaches
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend backend = new Backend("ann@example.com:secret:Ann");
        System.out.println("Stand-in server at " + backend.server.baseUrl() + " with user ann@example.com / secret");
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Prints whether MyApp.instance points at the application object Robolectric created.
        System.out.println("MyApp started: " + (MyApp.instance == app));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.coco.gplove");
        Activity screen = show(intent);
        // 1500 ms of virtual time passes the splash delay, which LaunchTest places between 1400
        // and 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = show(shadowOf(screen).getNextStartedActivity());
        // the guide: swipe to its second page
        View pages = screen.findViewById(R.id.whatsNewLayout);
        // Pressing at 90% of the width and releasing at 10% is a leftward swipe to the guide's
        // second page.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pages.getWidth() * .9f, 10, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pages.getWidth() * .1f, 10, 0));
        // 500 ms covers the guide's delay before it starts the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen = show(shadowOf(screen).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.etEmail)).setText("ann@example.com");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("secret");
        screen.findViewById(R.id.btnLogin).performClick();
        // Login finishes only after its background request returns, so the main looper is pumped
        // until then, with the time limit set in Backend.until.
        Backend.until(screen::isFinishing);
        screen = show(shadowOf(screen).getNextStartedActivity());
        RadioGroup tabs = screen.findViewById(R.id.rgHomeTabs);
        // Starts at 1 because the first tab is already shown when the home screen opens.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Lets the posted fragment switch finish before the screen's text is collected.
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
        }
        // Stops the server so its port is released when the run ends.
        backend.stop();
    }

    private Activity show(Intent intent) {
        // setup runs create, start and resume; passing the intent gives the activity its extras.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + text);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component, whose class is then loaded by name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, StringBuilder text) {
        // Views that are invisible or gone are skipped, along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, such as EditText and buttons; each text is added as [text]
        // in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
