/*
 * Checks that loaded danmaku reach the player's overlay. Each test opens the player with
 * PlayerTest's helpers and waits on `danmakuView.filteredItems`. The private `texts` helper reads
 * `style.text` from that list, and callers call it only after the list is known to be non-null.
 * The first test also draws the window and reads which cues the renderer holds as visible.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.model.Cue;
import app.player.DanmakuItem;
import app.player.PlayerModuleView;

import java.util.ArrayList;
import java.util.List;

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
public class DanmakuTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void theEpisodesDanmakuReachTheOverlay() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        // Exactly three items are required, so extra loaded comments would fail the test.
        assertTrue(AppHarness.waitFor(() -> player.danmakuView.filteredItems != null && player.danmakuView.filteredItems.size() == 3, 10_000));
        // The danmaku pages of the boot answer 404 for this video's episode: the list's stay.
        assertEquals(List.of("开场了", "风景真好", "顶部弹幕"), texts(player));
        // Once the video passes 开场了's time (1 s), the window drawn, as a screen shows it, has it on.
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > 1500, 10_000));
        View root = activity.getWindow().getDecorView();
        // The bitmap is discarded; only the draw pass matters for the check that follows.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> shown = new ArrayList<>();
        for (Cue cue : player.danmakuView.flameView.handler.k.visible.snapshot()) {
            shown.add(cue.text);
        }
        // The failure message lists what was visible.
        assertTrue(shown.toString(), shown.contains("开场了"));
    }

    @Test
    public void aSourceTheListNamesAndTheQqPageAddTheirDanmaku() throws Exception {
        PlayerModuleView player = PlayerTest.openSeries(AppHarness.startHome());
        // `containsAll` ignores order and any further items, so only the presence of each source's
        // comment is checked.
        assertTrue(AppHarness.waitFor(() -> player.danmakuView.filteredItems != null
                && texts(player).containsAll(List.of("第一集来了", "弹幕源的一条", "腾讯页面的一条")), 10_000));
    }

    private static List<String> texts(PlayerModuleView player) {
        List<String> texts = new ArrayList<>();
        for (DanmakuItem item : player.danmakuView.filteredItems) {
            texts.add(item.style.text);
        }
        return texts;
    }
}
