package com.peldevia.tvbox;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.player.PlayerModuleView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import player.IjkVideoPlayer;
import player.SystemVideoPlayer;

/** Each engine the player's core menu offers plays the poster's video on, from where it was. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class EngineTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    static PlayerModuleView switchTo(String label) throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        player.showCoreMenu(false);
        ArrayList<View> chips = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(chips, label, View.FIND_VIEWS_WITH_TEXT);
        chips.get(chips.size() - 1).performClick();
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > 0 && player.mediaPlayer.isPlaying(), 10_000));
        long position = player.mediaPlayer.getCurrentPosition();
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > position, 5_000));
        return player;
    }

    /** Moves focus from the source row's first chip to the one count places right and picks it. */
    static void pickSource(MainActivity activity, PlayerModuleView player, int count) throws Exception {
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < count; i++) {
            AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> player.currentIndex == count, 5_000));
    }

    @Test
    public void anotherSourcePlaysOnTheSamePlayer() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        pickSource(activity, player, 1);
        assertTrue(AppHarness.waitFor(() -> player.danmakuLayer.key.endsWith("/media/sample.mp4") && player.mediaPlayer.isPlaying(), 10_000));
        long position = player.mediaPlayer.getCurrentPosition();
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > position, 5_000));
    }

    @Test
    public void ijkPlays() throws Exception {
        assertTrue(switchTo("IJK").mediaPlayer instanceof IjkVideoPlayer);
    }

    @Test
    public void systemPlays() throws Exception {
        assertTrue(switchTo("系统").mediaPlayer instanceof SystemVideoPlayer);
    }
}
