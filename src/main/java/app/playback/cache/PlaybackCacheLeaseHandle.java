/*
 * Releases one playback-cache lease only once: the first close() hands the session id to the
 * shared lifecycle under the manager's class lock and, if the lifecycle reports that cleanup is
 * due, starts a background cleanup thread outside the lock.
 */
package app.playback.cache;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import media.CacheCleanupTask;

public final class PlaybackCacheLeaseHandle implements AutoCloseable {
    public final Context context;
    public final long sessionId;
    public final AtomicBoolean closed = new AtomicBoolean();

    public PlaybackCacheLeaseHandle(Context context, long sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }

    @Override
    public void close() {
        // Later calls return here, so the same id is never released twice.
        if (!closed.compareAndSet(false, true)) return;
        boolean cleanupNow;
        synchronized (PlaybackCacheManager.class) {
            cleanupNow = PlaybackCacheManager.lifecycle.release(sessionId);
        }
        if (cleanupNow) {
            new Thread(
                    new CacheCleanupTask(3, context),
                    "sunshine-playback-cache-cleanup").start();
        }
    }
}
