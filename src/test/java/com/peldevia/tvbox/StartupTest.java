/*
 * Checks that AppHarness.startHome ends on the home page with the backend's 热门电影 section and the
 * user 演示用户 on screen. It also checks that pressing D-pad up there leaves the home page current.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartupTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void bootsThroughTvLoginToHomeWithTheBackendsSections() throws Exception {
        MainActivity activity = AppHarness.startHome();
        assertEquals("home", activity.navHost.currentPage);
        assertTrue(AppHarness.waitForText(activity, "热门电影", 20_000));
        List<String> texts = AppHarness.texts(activity.getWindow().getDecorView());
        // Passing every text found as the message means a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("演示用户"));
        // Up from the initial focus must not switch pages.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("home", activity.navHost.currentPage);
    }
}
