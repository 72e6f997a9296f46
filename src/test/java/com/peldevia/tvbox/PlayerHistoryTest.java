/*
 * Checks that leaving the player records the watch in history. The first test backs out after 2 s
 * of playback and looks for the title among the history page's cards. The second test backs out to
 * home, presses the same poster again, and expects playback to resume near the position it left.
 * Both tests open the player through PlayerTest.openFirstPoster and tear the app down with
 * AppHarness.finish after each test.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.player.PlayerModuleView;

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
public class PlayerHistoryTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void leavingThePlayerRecordsTheWatchInHistory() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        // Waits for at least 2 s of playback before leaving, so there is a position worth
        // recording.
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() >= 2_000, 10_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        // Goes to the history page directly instead of navigating there by keys.
        activity.navHost.switchPage("history", false);
        View root = activity.getWindow().getDecorView();
        // The record may take time to reach the history page's cards, hence the 20 s wait.
        assertTrue(AppHarness.waitFor(() -> CategoryTest.cardTitles(root).contains("山河远行"), 20_000));
    }

    @Test
    public void reopeningFromTheHomeCardResumesThePosition() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView first = PlayerTest.openFirstPoster(activity);
        assertTrue(AppHarness.waitFor(() -> first.mediaPlayer.getCurrentPosition() >= 3_000, 10_000));
        long watched = first.mediaPlayer.getCurrentPosition();
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        // Waits until home is shown and something in it holds focus, so the next CENTER press
        // reaches the poster.
        assertTrue(AppHarness.waitFor(() -> "home".equals(activity.navHost.currentPage) && activity.navHost.findFocus() != null, 10_000));
        // The same poster again: playback goes on from the watched position, not from 0.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> "player".equals(activity.navHost.currentPage), 10_000));
        // The player page is the first entry of pages, as in PlayerTest.
        PlayerModuleView again = (PlayerModuleView) activity.navHost.pages.get(0);
        // Allows 1 s of slack below the watched position, for instance 3_200 watched passes from
        // 2_200.
        assertTrue(AppHarness.waitFor(() -> again.mediaPlayer != null && again.mediaPlayer.getCurrentPosition() >= watched - 1_000, 2_000));
    }
}
