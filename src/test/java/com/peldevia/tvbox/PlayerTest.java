package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import app.catalog.PlayerBridge;
import app.catalog.Record;
import app.model.HistoryItem;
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
public class PlayerTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    /** Opens the first poster of 热门电影 (山河远行, id 1 in backend-data.json), as a user does. */
    static PlayerModuleView openFirstPoster(MainActivity activity) throws Exception {
        return openPoster(activity, new HistoryItem("山河远行", "1", 1, 0L, 0L, "hls", "正片"), 1);
    }

    /** Opens 长街灯火 (id 4), the first poster of 热播剧集, at 第1集: its episodes play media/hls/index.m3u8, 12 s. */
    static PlayerModuleView openSeries(MainActivity activity) throws Exception {
        return openPoster(activity, new HistoryItem("长街灯火", "4", 1, 0L, 0L, "hls", "第1集"), 2);
    }

    /** Opens the first poster of the row that many DOWNs below home's lead card, from the watch given, until it plays. */
    static PlayerModuleView openPoster(MainActivity activity, HistoryItem start, int downs) throws Exception {
        // A watch that another test left would resume it: it starts from the beginning again.
        activity.navHost.apiClient.addHistory(start);
        for (int i = 0; i < downs; i++) {
            AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> "player".equals(activity.navHost.currentPage), 10_000));
        PlayerModuleView player = (PlayerModuleView) activity.navHost.pages.get(0);
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.getCurrentPosition() > 0, 30_000));
        return player;
    }

    @Test
    public void anEpisodeEndsByItselfAndTheNextStarts() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openSeries(activity);
        assertEquals(0, player.selectedIndex);
        assertEquals(12_000, player.mediaPlayer.getDuration());
        // A seek past the end while it plays: both the position's last ticks and the engine's end come, and ask once.
        Record first = player.danmakuLayer;
        player.mediaPlayer.seekTo(20_000);
        assertTrue(AppHarness.waitFor(() -> player.danmakuLayer != first && player.mediaPlayer.getCurrentPosition() > 0, 10_000));
        AppHarness.waitFor(() -> false, 1_000);
        assertEquals(1, player.selectedIndex);
        // with 第2集's danmaku
        assertTrue(AppHarness.waitFor(() -> player.danmakuView.filteredItems != null && !player.danmakuView.filteredItems.isEmpty()
                && "第二集".equals(player.danmakuView.filteredItems.get(0).style.text), 10_000));
        // 第2集 ends by itself into 第3集.
        assertTrue(AppHarness.waitFor(() -> player.selectedIndex == 2 && player.mediaPlayer.getCurrentPosition() > 0, 30_000));
    }

    @Test
    public void theIntroAndTheOutroAreSkippedAsSet() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openSeries(activity);
        // 片头片尾设置 in its 1 s steps: 片头 00:03, 片尾 00:09 (3 s before the end).
        for (int i = 0; i < 12; i++) {
            player.skipTime(i < 3 ? 1 : 2, true);
        }
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() >= 3_000, 1_000));
        // 第1集's outro asks for 第2集; until its address comes, 第1集 still plays, ticks and ends as the engine reports it.
        Record first = player.danmakuLayer;
        PlayerBridge engine = new PlayerBridge(6, player);
        engine.updatePlaybackPosition(9_500, 12_000);
        assertEquals(1, player.selectedIndex);
        assertTrue(player.danmakuLayer == first);
        engine.updatePlaybackPosition(1_000, 12_000);
        engine.updatePlaybackPosition(11_900, 12_000);
        engine.playNextEpisode();
        assertEquals(1, player.selectedIndex);
        // 第2集 starts past its intro, sooner than it could play there.
        assertTrue(AppHarness.waitFor(() -> player.danmakuLayer != first, 10_000));
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() >= 3_000, 1_000));
        long[] left = {0};
        assertTrue(AppHarness.waitFor(() -> {
            if (player.selectedIndex == 1) {
                left[0] = player.mediaPlayer.getCurrentPosition();
            }
            return player.selectedIndex == 2;
        }, 30_000));
        // 第2集 was left at its own outro, and 第3集 starts past its intro.
        assertTrue(String.valueOf(left[0]), left[0] >= 8_500 && left[0] < 10_000);
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() >= 3_000, 1_000));
    }

    /** Needs PlayerModuleView's speed text joined to the rate it is handed. */
    @Test
    public void thePlayerPageShowsTheMeasuredRate() throws Exception {
        PlayerModuleView player = openFirstPoster(AppHarness.startHome());
        // The engine's bandwidth meter hands the page each transfer's rate (fullscreenState.timestamp, bits/s).
        assertTrue(AppHarness.waitFor(() -> player.fullscreenState.timestamp > 0 && !"0.0MB/s".equals(player.getSpeedText()), 10_000));
    }

    @Test
    public void posterOpensTheDetailAndPlaysItsFirstSource() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openFirstPoster(activity);
        assertTrue(AppHarness.waitForText(activity, "一支勘探队穿越群山的故事。", 5_000));
        assertTrue(AppHarness.texts(activity.getWindow().getDecorView()).contains("线路 mp4 (1集)"));
        assertTrue(player.danmakuLayer.key.endsWith("/media/hls/index.m3u8"));
        long position = player.mediaPlayer.getCurrentPosition();
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > position, 5_000));
    }

    @Test
    public void episodesAreSortedAndChosenOnThePage() throws Exception {
        MainActivity activity = AppHarness.startHome();
        // 长街灯火, the first poster of 热播剧集, has three episodes.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> "player".equals(activity.navHost.currentPage), 10_000));
        PlayerModuleView player = (PlayerModuleView) activity.navHost.pages.get(0);
        assertTrue(AppHarness.waitFor(() -> "全屏".equals(AppHarness.focused(activity)), 30_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(AppHarness.focused(activity).startsWith("线路 "));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("倒序", AppHarness.focused(activity));
        List<String> texts = AppHarness.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.indexOf("第3集") >= 0 && texts.indexOf("第3集") < texts.indexOf("第1集"));
        // DOWN from the source row reaches the episode pages, then the episodes.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(AppHarness.focused(activity).startsWith("线路 "));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("1-3", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Focus lands on the playing episode (a history may have resumed another than the first);
        // the one beside it, in the reversed order, is chosen.
        int playing = player.selectedIndex;
        assertEquals("第" + (playing + 1) + "集", AppHarness.focused(activity));
        int chosen = playing == 2 ? 1 : playing + 1;
        AppHarness.press(activity, playing == 2 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("第" + (chosen + 1) + "集", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> player.selectedIndex == chosen, 5_000));
        // The chosen episode plays on.
        long start = player.mediaPlayer.getCurrentPosition();
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > start + 500, 10_000));
    }
}
