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
public class SettingsTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void settingsPageShowsItsGroupsAndFocusesThePlayerEngine() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("settings", true);
        assertTrue(AppHarness.waitForText(activity, "播放设置", 10_000));
        assertTrue(AppHarness.texts(activity.navHost.contentContainer).containsAll(java.util.List.of("观看缓存", "清理观看缓存", "关于/版本信息")));
        assertEquals("播放内核 EXO", ((android.widget.TextView) activity.navHost.contentContainer.findViewWithTag("first_content_focus")).getText().toString());
    }
}
