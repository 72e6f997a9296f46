package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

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
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> "player".equals(activity.navHost.currentPage), 10_000));
        PlayerModuleView player = (PlayerModuleView) activity.navHost.pages.get(0);
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.getCurrentPosition() > 0, 30_000));
        return player;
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
}
