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

import android.view.KeyEvent;

import player.live.LiveModuleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LiveTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void livePageListsTheBackendsChannelsPlaysTheFirstAndSwitchesByKey() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("live", true);
        assertTrue(AppHarness.waitForText(activity, "新闻一台", 20_000));
        assertTrue(AppHarness.texts(activity.navHost.contentContainer).containsAll(java.util.List.of("新闻", "综艺", "新闻二台")));
        // The page's container holds the live view once the list has loaded.
        LiveModuleView live = (LiveModuleView) ((android.view.ViewGroup) activity.navHost.contentContainer.getChildAt(0)).getChildAt(0);
        assertTrue(AppHarness.waitFor(() -> live.player != null && live.player.isPlaying(), 20_000));
        assertTrue(live.channel.url.endsWith("/media/hls/live.m3u8"));
        // The channel list holds focus once loaded, so the D-pad picks the next channel.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("新闻二台", live.channel.name);
    }

    /** Opens the live page and waits until its first channel plays. */
    static LiveModuleView openLive(MainActivity activity) throws Exception {
        activity.navHost.switchPage("live", true);
        assertTrue(AppHarness.waitForText(activity, "新闻一台", 20_000));
        LiveModuleView live = (LiveModuleView) ((android.view.ViewGroup) activity.navHost.contentContainer.getChildAt(0)).getChildAt(0);
        assertTrue(AppHarness.waitFor(() -> live.player != null && live.player.isPlaying(), 20_000));
        return live;
    }

    @Test
    public void aLiveChannelPlaysOnPastItsSegments() throws Exception {
        LiveModuleView live = openLive(AppHarness.startHome());
        // Its playlist, with no #EXT-X-ENDLIST, has no length and no end: past the 12 s of its segments it plays on.
        assertTrue(AppHarness.waitFor(() -> live.player.getCurrentPosition() > 13_000, 30_000));
        assertTrue(live.player.isPlaying());
    }

    @Test
    public void aChannelWithNoAddressStopsTheOneBefore() throws Exception {
        LiveModuleView live = openLive(AppHarness.startHome());
        live.playChannel(new model.LiveChannel("", "空台", "", 0, 0, 2));
        AppHarness.settle();
        assertEquals(android.view.View.VISIBLE, live.statusText.getVisibility());
        assertTrue(live.player == null || !live.player.isPlaying());
    }

    @Test
    public void theLivePageShowsTheMeasuredRate() throws Exception {
        LiveModuleView live = openLive(AppHarness.startHome());
        // The engine's bandwidth meter measures the segments' transfers and hands each rate to the page.
        assertTrue(AppHarness.waitFor(() -> live.speed > 0, 10_000));
    }

    @Test
    public void backTwiceAndConfirmLeavesLiveForHome() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("live", true);
        assertTrue(AppHarness.waitForText(activity, "新闻一台", 20_000));
        // BACK hides the panel, a second BACK opens 退出直播 with 确定 focused.
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(AppHarness.waitForText(activity, "退出直播", 5_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("home", activity.navHost.currentPage);
    }
}
