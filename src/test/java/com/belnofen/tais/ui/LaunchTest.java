/*
 * Covers the launch path and a few small screens. The splash screen starts the guide or login
 * after a delay, and the guide turns pages on swipes and hands off to login once. The agreement
 * text follows the locale, and the picture browser opens at the tapped picture. Robolectric's
 * paused main looper lets each test advance virtual time in steps and check that nothing starts
 * too early.
 */
package com.belnofen.tais.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belnofen.tais.ui.user.LoginActivity;
import com.belnofen.tais.view.GuideScrollLayout;
import com.coco.gplove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent afterSplash() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing has started at 1400 ms; a start must exist by 1600 ms, so the splash delay lies
        // in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensGuideOnFirstLaunchThenLogin() {
        // The first splash opens the guide and the second opens login, so the first launch is
        // recorded and kept between activities.
        assertEquals(GuideActivity.class.getName(), afterSplash().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    private static void swipe(GuideScrollLayout layout, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // DOWN then UP 50 ms later, with no MOVE; a drop in x moves to the next page and a rise
        // moves back.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void guidePageOneOpensLoginOnceHalfASecondLater() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        GuideScrollLayout layout = guide.findViewById(R.id.whatsNewLayout);
        // Next, back, next reaches the second page twice; virtual time does not advance between
        // the swipes.
        swipe(layout, 250, 10);
        swipe(layout, 10, 250);
        swipe(layout, 250, 10);
        // The start must not come by 400 ms but must come by 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(guide).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Only one start, although the page was reached twice.
        assertNull(shadowOf(guide).getNextStartedActivity());
        // The guide finishes itself once it has started login.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void agreementInTheDefaultLanguage() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.tvAgreement)).getText().toString().startsWith("Privacy agreement\n"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void agreementInChinese() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.tvAgreement)).getText().toString().startsWith("隐私协议\n"));
    }

    @Test
    public void browserOpensOnTheTappedPicture() {
        Intent intent = new Intent().putExtra("_MSG_PIC_PATH ", "/b.png")
                .putStringArrayListExtra("_MSG_PIC_PATH_LIST", new ArrayList<>(Arrays.asList("/a.png", "/b.png", "/c.png")));
        BrowserViewPagerActivity browser = Robolectric.buildActivity(BrowserViewPagerActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = browser.findViewById(R.id.img_browser_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
