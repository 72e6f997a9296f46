package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class ProfileTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void profileShowsTheBackendsUserInfo() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("profile", true);
        // Level, points and nickname of the data file's user "demo".
        assertTrue(AppHarness.waitForText(activity, "等级 3 · 积分 120", 20_000));
        assertTrue(AppHarness.texts(activity.navHost.contentContainer).containsAll(java.util.List.of("演示用户", "退出登录", "最近观看")));
        assertEquals("profile", activity.navHost.currentPage);
    }
}
