/*
 * Drives the home activity in a TV-sized landscape Robolectric setup to check the settings page.
 * Opened directly, it must list its groups and put first focus on the player engine entry. Reached
 * from the profile page's shortcut cards by D-pad keys, it must become the current page.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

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
        // Runs after each test, whether it passed or failed, to end what AppHarness.startHome
        // started.
        AppHarness.finish();
    }

    @Test
    public void settingsPageShowsItsGroupsAndFocusesThePlayerEngine() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("settings", true);
        // Polls for up to 10 seconds before the checks on contentContainer run, so the page's
        // texts have time to appear.
        assertTrue(AppHarness.waitForText(activity, "播放设置", 10_000));
        assertTrue(AppHarness.texts(activity.navHost.contentContainer).containsAll(java.util.List.of("观看缓存", "清理观看缓存", "关于/版本信息")));
        // The view tagged first_content_focus must be the player engine entry, whose label reads
        // 播放内核 EXO.
        assertEquals("播放内核 EXO", ((android.widget.TextView) activity.navHost.contentContainer.findViewWithTag("first_content_focus")).getText().toString());
    }

    @Test
    public void theProfilesSettingsEntryOpensSettings() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("profile", true);
        // Waits for the settings shortcut's subtitle, so the cards exist before any key is
        // pressed.
        assertTrue(AppHarness.waitForText(activity, "播放、缓存、语言与版本信息", 20_000));
        // From 退出登录 down to the first shortcut card (历史), right past 收藏册 to 设置.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            AppHarness.press(activity, key);
        }
        // The final centre press on 设置 must have switched navHost to the settings page.
        assertEquals("settings", activity.navHost.currentPage);
    }
}
