/*
 * Checks the home screen's navigation. Each tile and the toolbar's right button start a fixed
 * activity, and the bottom tabs show one top-level fragment at a time by hiding the others. Inside
 * the mode tab, a second row of buttons switches between child fragments in the same way. A
 * fragment is reused when its tab or page is chosen again, and after recreate the chosen tab and
 * page come back once each. JUnit creates a new instance for each test, so the field initializers
 * give every test a freshly set-up activity.
 */
package com.belnofen.tais.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belnofen.tais.ui.mode.TabItemModeMyModeFragment;
import com.belnofen.tais.ui.mode.TabItemModeTopFragment;
import com.belnofen.tais.ui.tab.TabItemHomeFragment;
import com.belnofen.tais.ui.tab.TabItemModeFragment;
import com.coco.gplove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();

    private final HomeActivity home = controller.get();

    private static Fragment shown(FragmentManager manager) {
        // Returns the first fragment that is not hidden; get throws if every fragment is hidden,
        // so each call also asserts that one is shown.
        return manager.getFragments().stream().filter(f -> !f.isHidden()).findFirst().get();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Lets posted fragment transactions run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tilesAndToolbarOpenTheirScreens() {
        // Pairs by index with screens, whose names are relative to com.belnofen.tais.ui.
        int[] views = {R.id.clDraw, R.id.clShake, R.id.clVoice, R.id.clMusic, R.id.toolbarRight};
        String[] screens = {"wave.HandPaintWaveActivity", "tab.ShakeActivity", "VoiceActivity", "music.MusicActivity",
                "ConnectBleDeviceActivity"};
        for (int i = 0; i < views.length; i++) {
            click(views[i]);
            // getNextStartedActivity consumes the recorded start, so each click is checked against
            // its own activity only.
            assertEquals("com.belnofen.tais.ui." + screens[i],
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tabsAndModePagesShowOneAtATimeAndKeepEach() {
        FragmentManager tabs = home.getSupportFragmentManager();
        assertEquals(TabItemHomeFragment.class, shown(tabs).getClass());
        RadioGroup tabBar = home.findViewById(R.id.rgHomeTabs);
        // Child 1 of the tab bar is the mode tab.
        tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mode = shown(tabs);
        assertEquals(TabItemModeFragment.class, mode.getClass());

        FragmentManager pages = mode.getChildFragmentManager();
        Fragment top = shown(pages);
        assertEquals(TabItemModeTopFragment.class, top.getClass());
        click(R.id.rbMode);
        assertEquals(TabItemModeMyModeFragment.class, shown(pages).getClass());
        // The my-mode page's root view is itself a TextView showing the mode_my string.
        assertEquals(home.getString(R.string.mode_my), ((TextView) shown(pages).getView()).getText().toString());
        click(R.id.rbTop);
        // The same top page object comes back, and the count of 2 shows that no page was added a
        // second time.
        assertSame(top, shown(pages));
        assertEquals(2, pages.getFragments().size());
    }

    /** Recreated (e.g. turned) on the mode tab's second page, the screen shows that page alone, with no second copy. */
    @Test
    public void recreatedShowsTheChosenTabAndPageOnce() {
        ((RadioGroup) home.findViewById(R.id.rgHomeTabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.rbMode);
        // recreate rebuilds the activity from its saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager tabs = controller.get().getSupportFragmentManager();
        // Both tab fragments come back from saved state, with no second copy added.
        assertEquals(2, tabs.getFragments().size());
        FragmentManager pages = shown(tabs).getChildFragmentManager();
        assertEquals(2, pages.getFragments().size());
        // Exactly one restored page is visible.
        assertEquals(1, pages.getFragments().stream().filter(f -> !f.isHidden()).count());
        assertEquals(TabItemModeMyModeFragment.class, shown(pages).getClass());
    }
}
