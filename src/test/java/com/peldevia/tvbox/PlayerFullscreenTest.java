package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import app.catalog.PlayerBridge;
import app.image.TextChip;
import app.model.Cue;
import app.player.PlayerModuleView;
import player.IjkVideoPlayer;
import player.SystemVideoPlayer;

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
public class PlayerFullscreenTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    /** Presses the key until the focused chip's text starts with the given text. */
    static void walkTo(MainActivity activity, String text, int keyCode) throws Exception {
        for (int i = 0; i < 14 && !AppHarness.focused(activity).startsWith(text); i++) {
            AppHarness.press(activity, keyCode);
        }
        assertTrue(AppHarness.focused(activity), AppHarness.focused(activity).startsWith(text));
    }

    /** 山河远行 from home, then 全屏 (the page's first focus), back at the start whatever the history resumed. */
    static PlayerModuleView openFullscreen(MainActivity activity) throws Exception {
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        assertTrue(AppHarness.waitFor(() -> "全屏".equals(AppHarness.focused(activity)), 5_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> player.fullscreenPanel != null, 5_000));
        // LEFT seeks back 10 s once the key is released, down to the start.
        for (int i = 0; i < 3 && player.mediaPlayer.getCurrentPosition() > 2_500; i++) {
            AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(player.mediaPlayer.getCurrentPosition() < 2_500);
        return player;
    }

    /** 全屏, then the control bar's chip that starts with the text, pressed. */
    static PlayerModuleView openMenuChip(MainActivity activity, String text) throws Exception {
        PlayerModuleView player = openFullscreen(activity);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        walkTo(activity, text, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        return player;
    }

    @Test
    public void fullscreenSeeksDrawsDanmakuAndLeavesWithBack() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openFullscreen(activity);
        // 风景真好 (3 s) is drawn over the fullscreen video once the position passes it.
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > 3_500, 10_000));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> shown = new ArrayList<>();
        for (Cue cue : player.danmakuView.flameView.handler.k.visible.snapshot()) {
            shown.add(cue.text);
        }
        assertTrue(shown.toString(), shown.contains("风景真好"));
        long before = player.mediaPlayer.getCurrentPosition();
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // 10 s on, or the stream's end (12 s), where a seek past it lands.
        assertTrue(player.mediaPlayer.getCurrentPosition() >= Math.min(before + 9_000, 12_000));
        // The control bar shows the position that plays.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(AppHarness.waitFor(() -> player.positionText != null && player.positionText.isShown()
                && !"00:00".equals(player.positionText.getText().toString()), 5_000));
        // BACK hides the controls, then leaves fullscreen.
        for (int i = 0; i < 3 && player.fullscreenPanel != null; i++) {
            AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        }
        assertEquals(null, player.fullscreenPanel);
        assertEquals("player", activity.navHost.currentPage);
    }

    @Test
    public void menuSetsTheSpeedKeepsFocusInTheAspectPickerAndOpensTheEpisodes() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openMenuChip(activity, "倍速");
        assertEquals("1.0X", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("倍速1.25X", AppHarness.focused(activity));
        // The aspect picker keeps focus on its options, also past the controls' auto-hide.
        walkTo(activity, "比例", KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHarness.waitFor(() -> false, 3_500);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        View chip = activity.getWindow().getDecorView().findFocus();
        assertTrue(String.valueOf(chip), chip instanceof TextChip && PlayerModuleView.isDescendantOf(chip, player.controlsLayer));
        // BACK closes the picker onto its chip; 线路 opens the episode picker.
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        walkTo(activity, "线路", KeyEvent.KEYCODE_DPAD_LEFT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.controlsLayer != null && player.controlsLayer.findViewWithTag("fullscreen_episode_grid") != null);
        // Its rows lead off their edges: DOWN from the playing source to the page shown, UP back.
        String source = AppHarness.focused(activity);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("1-1", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(source, AppHarness.focused(activity));
    }

    /** The position advances, and the control bar's time with it once the engine reports its first frame. */
    static void assertPlaysOn(PlayerModuleView player) throws Exception {
        long position = player.mediaPlayer.getCurrentPosition();
        String shown = (String) player.fullscreenState.first;
        assertTrue(AppHarness.waitFor(() -> player.mediaPlayer.getCurrentPosition() > position + 500, 5_000));
        assertTrue(AppHarness.waitFor(() -> !shown.equals(player.fullscreenState.first), 5_000));
    }

    @Test
    public void engineSwitchedThroughTheMenuPlaysOn() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openMenuChip(activity, "EXO");
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("IJK", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.mediaPlayer instanceof IjkVideoPlayer);
        assertPlaysOn(player);
        // Focus stays on the engine chip, now IJK.
        assertEquals("IJK", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("系统", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.mediaPlayer instanceof SystemVideoPlayer);
        assertPlaysOn(player);
        assertNotEquals(null, player.fullscreenPanel);
    }

    @Test
    public void renderAndDecodingChipsRebuildTheEngine() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openMenuChip(activity, "渲染");
        // TextureView is the picker's first option: the engine is built again on one.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("渲染Texture", AppHarness.focused(activity));
        assertTrue(player.mediaPlayer.getView() instanceof TextureView);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("渲染Surface", AppHarness.focused(activity));
        assertTrue(player.mediaPlayer.getView() instanceof SurfaceView);
        // 硬解 turns to 软解, on an engine built anew that plays on.
        Object engine = player.mediaPlayer;
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("软解", AppHarness.focused(activity));
        assertNotEquals(engine, player.mediaPlayer);
        assertPlaysOn(player);
    }

    @Test
    public void externalPlayerGetsTheChooserOfTheVideo() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openMenuChip(activity, "EXO");
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("外部播放器", AppHarness.focused(activity));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("已打开外部播放器", player.statusText);
        assertTrue(!player.mediaPlayer.isPlaying());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(player.danmakuLayer.key, view.getDataString());
        assertEquals("video/*", view.getType());
        assertEquals("山河远行 - 正片", view.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(view.getIntExtra("position", -1) >= 0);
    }

    @Test
    public void danmakuSettingsPanelTakesTheArrowsAndItsChipsSetTheValues() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openMenuChip(activity, "弹幕设置");
        assertEquals("开", AppHarness.focused(activity));
        // DOWN leads into 字体大小's row, whose + makes the bullet comments larger.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        walkTo(activity, "+", KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(23, player.danmakuView.textSizeSp);
        assertEquals("弹幕 开  字号23  透明度80%", player.statusText);
        // The rows below are reached down to 海量模式.
        for (int i = 0; i < 5; i++) {
            AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        View row = (View) activity.getWindow().getDecorView().findFocus().getParent();
        assertTrue(AppHarness.texts(row).toString(), AppHarness.texts(row).contains("海量模式"));
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("弹幕设置", AppHarness.focused(activity));
    }

    @Test
    public void customPictureSizeFollowsItsPlusChip() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = openMenuChip(activity, "比例");
        // The engine stand-ins decode nothing, so the size a decoder reports is handed in as it would be.
        new PlayerBridge(6, player).onVideoSizeReady(1280, 720);
        walkTo(activity, "自定义", KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // 宽度's -, then its +: 100% becomes 101% and the picture widens with it.
        assertEquals("-", AppHarness.focused(activity));
        int width = player.anchorView4.getLayoutParams().width;
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(101, player.widthPercent);
        assertTrue(width + " -> " + player.anchorView4.getLayoutParams().width, player.anchorView4.getLayoutParams().width > width);
    }
}
