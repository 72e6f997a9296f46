/*
 * Ties one VOD playback to the shared cache: open checks the URL, takes a cache lease, builds a
 * PlaybackCacheSession downloader and registers the source with the local proxy, and close undoes
 * those steps in reverse. updateProgress, getBufferedPosition and flush lock on the downloader
 * while reading or updating its progress fields, so they do not interleave with each other. close
 * removes the source's key from the proxy's map before it closes the downloader and releases the
 * lease.
 */
package app.playback.cache;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import player.BandwidthMeterListener;

public final class VodCacheSession implements AutoCloseable {
    public final DanmakuSource proxy;
    public final String cacheKey;
    public final String sourceUrl;
    public final PlaybackCacheSession downloader;
    public final PlaybackCacheLeaseHandle lease;
    public boolean closed;

    public VodCacheSession(
            DanmakuSource proxy, ResolvedSource registration, PlaybackCacheSession downloader,
            PlaybackCacheLeaseHandle lease) {
        this.proxy = proxy;
        this.cacheKey = registration.label;
        this.sourceUrl = registration.detail;
        this.downloader = downloader;
        this.lease = lease;
    }

    public static VodCacheSession open(
            Context context,
            String subUrl,
            LinkedHashMap headers,
            long windowMs,
            BandwidthMeterListener progressListener,
            BandwidthMeterListener throughputListener)
            throws IOException {
        String url = subUrl == null ? "" : subUrl.trim();
        if (context == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            throw new IOException("VOD source is not an HTTP URL");
        }
        // Headers are copied into an unmodifiable map so later changes by the caller do not reach
        // the downloader or the proxy.
        Map<String, String> options = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        Context appContext = context.getApplicationContext();
        final PlaybackCacheLeaseHandle lease;
        // Taken under the manager's class lock, the same lock clearCache holds, so acquiring a
        // lease and marking the session dirty cannot interleave with a reset.
        synchronized (PlaybackCacheManager.class) {
            lease = new PlaybackCacheLeaseHandle(
                    appContext, PlaybackCacheManager.lifecycle.acquire());
            appContext.getSharedPreferences(
                            "sunshine_playback_cache_lifecycle",
                            Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("dirty_session", true)
                    .commit();
        }
        PlaybackCacheSession downloader = null;
        try {
            downloader = PlaybackCacheSession.create(
                    context, url, options, windowMs, throughputListener);
            if (downloader == null) throw new IOException("Unable to create VOD cache session");
            DanmakuSource proxy = DanmakuSource.getInstance(context);
            return new VodCacheSession(
                    proxy,
                    proxy.openVodSession(
                            url, options,
                            downloader, progressListener),
                    downloader, lease);
        } catch (IOException | RuntimeException exception) {
            // On failure the downloader is closed first and the lease released last; if closing
            // the downloader throws, the lease is still released and that close failure is what
            // propagates.
            if (downloader != null) {
                try {
                    downloader.close();
                } catch (Throwable closeFailure) {
                    lease.close();
                    throw closeFailure;
                }
            }
            lease.close();
            throw exception;
        }
    }

    public void updateProgress(long position, long duration, long bufferedPosition) {
        synchronized (downloader) {
            // Negative inputs clamp to zero and buffered never falls below position: position -5,
            // duration 60000 and buffered -1 give 0, 60000 and 0.
            downloader.positionMs = Math.max(0L, position);
            downloader.durationMs = Math.max(0L, duration);
            downloader.bufferedMs = Math.max(downloader.positionMs, bufferedPosition);
            downloader.ready = true;
            // Byte chunks are rebuilt only for a source that is still open, is not HLS, has a
            // known size and has not started caching.
            if (!downloader.closed && !downloader.isHls && !downloader.cacheStarted
                    && downloader.totalBytes > 0L) {
                long currentDuration = downloader.durationMs;
                // Remap only when the reported duration differs from the one already applied.
                if (currentDuration > 0L && downloader.indexedDurationMs != currentDuration) {
                    downloader.buildByteChunks();
                }
            }
            downloader.refresh();
        }
    }

    public long getBufferedPosition() {
        long position;
        synchronized (downloader) {
            // The cached end taken from the segment list can run past the player's own buffer, so
            // the larger of the two is reported.
            downloader.markCached(downloader.bufferedMs);
            long cachedEnd = PlaybackCacheSession.computeBufferedEnd(
                    downloader.segmentList, downloader.bufferedMs, downloader.cachedSegments);
            position = Math.max(downloader.bufferedMs, cachedEnd);
        }
        return position;
    }

    public void flush() {
        synchronized (downloader) {
            // Once media caching is complete there is nothing left to schedule.
            if (!downloader.mediaCachingComplete) {
                downloader.refresh();
            }
        }
    }

    /** Holds segment loads back while paused; the flush schedules them again once it is cleared. */
    public void setPaused(boolean paused) {
        // The flag is written without the downloader lock; the flush that follows takes it.
        downloader.paused = paused;
        flush();
    }

    @Override
    public synchronized void close() {
        // Only the first call does the teardown; later calls return at once.
        if (closed) return;
        closed = true;
        try {
            if (cacheKey != null) {
                ((ConcurrentHashMap) proxy.quaternary).remove(cacheKey);
            }
        } finally {
            // The nested finally blocks make sure the lease is released even if removing the key
            // or closing the downloader throws.
            try {
                downloader.close();
            } finally {
                lease.close();
            }
        }
    }

}
