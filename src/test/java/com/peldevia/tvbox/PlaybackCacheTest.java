package com.peldevia.tvbox;

import static org.junit.Assert.assertTrue;

import app.playback.cache.PlaybackCacheManager;
import app.player.PlayerModuleView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import player.ExoMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlaybackCacheTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void thePlayUrlIsServedFromTheLocalProxyAndStoredInTheCacheDir() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        String local = ((ExoMediaPlayer) player.mediaPlayer).proxyServer.sourceUrl;
        assertTrue(local, local.startsWith("http://127.0.0.1:") && !local.startsWith(System.getProperty("tvbox.baseUrl")));
        // What the engine reads from the proxy: the stand-in's playlist, its segments led through the proxy too.
        String playlist;
        try (java.io.InputStream in = new java.net.URL(local).openStream()) {
            playlist = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        assertTrue(playlist, playlist.contains("#EXTINF:4.0") && !playlist.contains(System.getProperty("tvbox.baseUrl")));
        File dir = PlaybackCacheManager.getCacheDir(activity);
        assertTrue(AppHarness.waitFor(() -> dir.list() != null && dir.list().length > 0, 10_000));
    }
}
