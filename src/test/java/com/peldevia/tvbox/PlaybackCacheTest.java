/*
 * Plays the first home poster through AppHarness and checks two things. The ExoMediaPlayer engine
 * is handed a loopback proxy address, not the backend base URL. The HLS segments are written into
 * the playback cache directory. cachedKeys reads each cache folder's "key" file and keeps only the
 * URI's path, so the check does not depend on the proxy's port.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertTrue;

import app.playback.cache.PlaybackCacheManager;
import app.player.PlayerModuleView;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
        // Tears down the started app after each test.
        AppHarness.finish();
    }

    @Test
    public void thePlayUrlIsServedFromTheLocalProxyAndStoredInTheCacheDir() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerModuleView player = PlayerTest.openFirstPoster(activity);
        String local = ((ExoMediaPlayer) player.mediaPlayer).proxyServer.sourceUrl;
        // The URL itself is the failure message.
        assertTrue(local, local.startsWith("http://127.0.0.1:") && !local.startsWith(System.getProperty("tvbox.baseUrl")));
        // The engine reads the playlist the proxy rewrote, then each segment through the proxy, which stores them.
        File dir = PlaybackCacheManager.getCacheDir(activity);
        // Polls for up to 10 s, since segments are stored only as the engine fetches them during
        // playback.
        assertTrue(AppHarness.waitFor(() -> cachedKeys(dir).containsAll(List.of("/media/hls/seg0.ts", "/media/hls/seg1.ts", "/media/hls/seg2.ts")), 10_000));
    }

    /** The paths of what the cache holds: each of its folders keeps its content's key, the URL, in "key". */
    static List<String> cachedKeys(File dir) {
        List<String> keys = new ArrayList<>();
        // listFiles gives null when the directory cannot be listed; an empty array is used
        // instead.
        for (File folder : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            try {
                // A folder whose key file cannot be read yet is skipped, and the next poll tries
                // it again.
                keys.add(Uri.parse(Files.readString(new File(folder, "key").toPath())).getPath());
            } catch (IOException notYetWritten) {
            }
        }
        return keys;
    }
}
