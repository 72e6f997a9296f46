package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.player.PlayerModuleView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import player.ExoMediaPlayer;
import player.IjkVideoPlayer;
import player.SystemVideoPlayer;
import player.live.LiveModuleView;

/**
 * The engines play on: each engine the player's core menu offers, from where the video was, and
 * another source or live channel on the same engine; a source that can't be read ends in the
 * player's error.
 */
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
        PlayerModuleView player = PlayerTest.openSeries(activity);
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

    /** 开心小镇, the third poster of 热门电影, then its fourth source, 失效, that the backend has no file for. */
    static PlayerModuleView openUnreadableSource(MainActivity activity) throws Exception {
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> "player".equals(activity.navHost.currentPage), 10_000));
        PlayerModuleView player = (PlayerModuleView) activity.navHost.pages.get(0);
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying(), 30_000));
        pickSource(activity, player, 3);
        return player;
    }

    @Test
    public void anUnreadableSourceShowsThePlayersError() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openUnreadableSource(activity);
        // The engine answers 404 with an HTTP status error, which the player shows and does not retry with IJK.
        assertTrue(AppHarness.waitFor(() -> "播放错误".equals(player.errorMessage), 10_000));
        assertTrue(player.mediaPlayer instanceof ExoMediaPlayer && !player.mediaPlayer.isPlaying());
        // Shown over the video, with its retry, engine and source buttons.
        assertTrue(AppHarness.waitForText(activity, "播放错误", 5_000));
        assertTrue(AppHarness.texts(player.containerLayout).containsAll(java.util.List.of("刷新重试", "更换播放器", "切换线路")));
    }

    @Test
    public void theErrorOverlaysPickersCloseAndPick() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openUnreadableSource(activity);
        assertTrue(AppHarness.waitForText(activity, "更换播放器", 10_000));
        // 更换播放器's picker: BACK leaves it without a choice, IJK closes it and plays on IJK.
        player.fallbackProvider.requestFocus();
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("EXO", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("更换播放器", AppHarness.focused(activity));
        assertEquals(null, player.overlayContainer);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.overlayContainer == null && player.mediaPlayer instanceof IjkVideoPlayer);
        // 切换线路 focuses the playing line, and the one beside it is picked.
        assertTrue(AppHarness.waitForText(activity, "切换线路", 10_000));
        player.switchLineButton.requestFocus();
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("线路 失效 (1集)", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> player.currentIndex == 2 && player.mediaPlayer.isPlaying(), 10_000));
    }

    @Test
    public void anotherLiveChannelPlaysOnAndStaysChosen() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("live", true);
        assertTrue(AppHarness.waitForText(activity, "新闻二台", 20_000));
        LiveModuleView live = (LiveModuleView) ((ViewGroup) activity.navHost.contentContainer.getChildAt(0)).getChildAt(0);
        assertTrue(AppHarness.waitFor(() -> live.player != null && live.player.isPlaying(), 20_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The list marks the channel playing by its URL, so each channel has its own.
        assertTrue(live.channel.name.equals("新闻二台") && live.selection.threshold == 1);
        assertTrue(AppHarness.waitFor(() -> live.player.isPlaying() && live.player.getCurrentPosition() > 0, 10_000));
        long position = live.player.getCurrentPosition();
        assertTrue(AppHarness.waitFor(() -> live.player.getCurrentPosition() > position, 5_000));
    }

    /** The engine read 第1集's length from its playlist (through the local proxy); at its end 第2集 plays. */
    static void endsIntoTheNextEpisode(PlayerModuleView player) throws Exception {
        assertEquals(12_000, player.mediaPlayer.getDuration());
        assertTrue(AppHarness.waitFor(() -> player.selectedIndex == 1 && player.mediaPlayer.getCurrentPosition() > 0, 30_000));
    }

    @Test
    public void ijkPlaysAndEndsIntoTheNextEpisode() throws Exception {
        PlayerModuleView player = switchTo("IJK");
        assertTrue(player.mediaPlayer instanceof IjkVideoPlayer);
        endsIntoTheNextEpisode(player);
    }

    @Test
    public void systemPlaysAndEndsIntoTheNextEpisode() throws Exception {
        PlayerModuleView player = switchTo("系统");
        assertTrue(player.mediaPlayer instanceof SystemVideoPlayer);
        endsIntoTheNextEpisode(player);
    }
}
