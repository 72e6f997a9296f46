/*
 * Runs session work away from the caller. Mode 0 loads the session's manifest. Any other mode
 * probes the session's URI with a one-byte request to learn the total size from the response
 * headers. A positive size is stored on the session under its lock, unless caching has already
 * started. Byte chunks are built at that point if a duration is already known.
 */
package app.playback.cache;

import android.net.Uri;
import android.util.Log;

import datasource.DataSpec;
import q.p_2;
import util.Assertions;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class ProgressiveCacheTask implements Runnable {

    public final int mode;
    public final PlaybackCacheSession cache;

    public ProgressiveCacheTask(PlaybackCacheSession cache, int mode) {
        this.mode = mode;
        this.cache = cache;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                PlaybackCacheSession cache = this.cache;
                cache.loadManifest(cache.manifestUri);
                return;
            }
            default: {
                PlaybackCacheSession cache = this.cache;
                if (cache.closed) {
                    return;
                }
                p_2 source = cache.createDataSourceFactory().createDataSource();
                    try {
                        Map<String, String> emptyHeaders = Collections.emptyMap();
                        Uri manifestUri = cache.manifestUri;
                        Assertions.checkStateNotNull(manifestUri, "The uri must be set.");
                        // probe request for the first byte only, to read the response headers
                        DataSpec dataSpec = new DataSpec(manifestUri, 0L, 1, null, emptyHeaders, 0L, 1L,
                                null, 0);
                        source.open(dataSpec);
                        long pendingTotal = PlaybackCacheSession.parseContentLength(source.getResponseHeaders());
                        // A zero or negative length, or a session closed in the meantime, leaves
                        // the session untouched.
                        if (pendingTotal > 0L
                                && !cache.closed) {
                            synchronized (cache) {
                                // A probe that finishes after caching has started is ignored.
                                // Otherwise manifestPending is cleared, and chunks are built now
                                // if durationMs is already positive.
                                if (!cache.cacheStarted) {
                                    cache.totalBytes = pendingTotal;
                                    cache.manifestPending = false;
                                    if (cache.durationMs > 0L) {
                                        cache.buildByteChunks();
                                    }
                                }
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        Log.w("PlaybackCacheSession", "Progressive cache disabled: " + e.getMessage());
                    } finally {
                        // The source is closed on every path, and close errors are swallowed so
                        // they cannot replace the outcome above.
                        try {
                            source.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    return;
            }
        }
    }
}
