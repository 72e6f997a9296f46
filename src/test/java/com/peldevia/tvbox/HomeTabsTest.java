/*
 * Robolectric tests that start MainActivity through AppHarness on a 960 by 540 TV configuration
 * and drive it with D-pad presses. One test checks that choosing a channel tab narrows the feed to
 * that channel's sections and that returning to the first tab brings the full feed back. Another
 * checks that two error panels shown back to back both disappear. The main looper is paused, so
 * AppHarness's press and waitFor calls are what let queued work run.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import app.home2.HomeLayout;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * NATIVE graphics give the views real layout and focus search. The qualifiers select the
 * television resources that the activity uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeTabsTest {
    /**
     * Runs after every test so that the activity and backend from one test do not carry over into
     * the next.
     */
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void aChannelTabShowsThatChannelsFeedAndRecommendedShowsAllAgain() throws Exception {
        MainActivity activity = AppHarness.startHome();
        View root = activity.getWindow().getDecorView();
        // Focus is moved straight onto the tab with this text, so the single CENTER press below
        // selects it.
        CategoryTest.find(root, "电影").requestFocus();
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The channel's feed has loaded once its first visible text is this title. The wait is
        // polled for up to 20 seconds.
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).get(0).equals("山河远行"), 20_000));
        List<String> film = AppHarness.texts(root);
        assertTrue(film.contains("热门电影"));
        // Neither of the other channels' sections may remain in the filtered feed.
        assertFalse(film.contains("热播剧集") || film.contains("动漫精选"));
        // Left to 推荐: the boot feed with all three sections again.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // containsAll ignores order, so this checks only that all three sections are back.
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).containsAll(List.of("热门电影", "热播剧集", "动漫精选")), 20_000));
    }

    @Test
    public void twoLoadErrorsInQuickSuccessionBothClearAway() throws Exception {
        MainActivity activity = AppHarness.startHome();
        View root = activity.getWindow().getDecorView();
        // The second panel is shown before the first one's timer runs out, so the two panels
        // overlap in time.
        HomeLayout.showError(activity.navHost, new IllegalStateException("未找到视频: 甲"));
        HomeLayout.showError(activity.navHost, new IllegalStateException("未找到视频: 乙"));
        // Each panel goes 1.8 s after it shows; none may stay over the page.
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).stream().noneMatch(t -> t.startsWith("未找到视频")), 5_000));
    }
}
