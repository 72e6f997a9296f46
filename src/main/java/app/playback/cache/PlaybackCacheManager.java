/*
 * Owns the process-wide playback cache: a lazily created SimpleCache in a fixed directory under
 * the app cache dir, its database provider, and a lifecycle object that tracks leases and reset
 * requests. Methods that touch this shared state take the class lock, which lease handles and VOD
 * sessions also take, and cleanup threads start only after the lock is released. clearCache runs
 * resetCache only when the lifecycle permits it and keeps the outcome in lastStatus, and
 * resetCache stores a dirty_session flag that is false only after a fully clean reset.
 */
package app.playback.cache;

import android.content.Context;

import app.catalog.CleanupStatus;
import app.image.TvUtils;
import media.CacheCleanupTask;
import p.c_2;
import cache.SimpleCache;
import r.s_2;

import java.io.File;

public abstract class PlaybackCacheManager {
    private static final String CACHE_DIRECTORY = "sunshine-playback-cache";
    public static SimpleCache cache;
    public static c_2 databaseProvider;
    public static final PlaybackCacheLease lifecycle = new PlaybackCacheLease();
    public static CleanupStatus lastStatus = new CleanupStatus(
            false, false, 0L, "");

    public static File getCacheDir(Context context) {
        if (context == null) return null;
        return new File(context.getApplicationContext().getCacheDir(), CACHE_DIRECTORY);
    }

    /**
     * Not synchronized itself; clearCache calls it while holding the class lock.
     */
    public static CleanupStatus resetCache(Context context) {
        if (context == null) throw new IllegalArgumentException("Playback cache context is required");
        final Context appContext = context.getApplicationContext();
        final File cacheDirectory = getCacheDir(appContext);
        // A provider is created even when no cache was opened, because its database name is needed
        // to delete the index file below.
        if (databaseProvider == null) {
            databaseProvider = new c_2(appContext);
        }
        String databaseName = databaseProvider.getDatabaseName();
        RuntimeException failure = null;
        CleanupStatus status;
        try {
            if (cache != null) {
                cache.l();
                cache = null;
            }
            SimpleCache.g(cacheDirectory, databaseProvider);
        } catch (RuntimeException exception) {
            failure = exception;
        } finally {
            // A failure while closing is only reported when the deletion itself succeeded.
            try {
                databaseProvider.close();
            } catch (RuntimeException exception) {
                if (failure == null) failure = exception;
            }
            // Cleared so the next getCache builds a new provider instead of reusing the closed
            // one.
            databaseProvider = null;
        }
        File database = appContext.getDatabasePath(databaseName);
        if (database.exists()) {
            appContext.deleteDatabase(databaseName);
        }
        long cacheSize = TvUtils.computeSize(cacheDirectory);
        boolean filesRemain = TvUtils.hasAnyFile(cacheDirectory);
        boolean indexRemains = database.exists();
        // The reset counts as clean only if nothing failed, the directory measures zero bytes with
        // no files, and the index database is gone; any leftover keeps dirty_session true.
        boolean durableClean = failure == null
                && cacheSize == 0L
                && !filesRemain
                && !indexRemains;
        // commit() writes synchronously, so the flag is on disk before the status is returned.
        appContext.getSharedPreferences(
                        "sunshine_playback_cache_lifecycle",
                        Context.MODE_PRIVATE)
                .edit()
                .putBoolean("dirty_session", !durableClean)
                .commit();
        if (durableClean) {
            status = new CleanupStatus(
                    true,
                    true,
                    0L,
                    "");
        } else {
            // A non-blank exception message takes priority; otherwise the message says whether
            // files, the index or both remain, with a general message when neither does.
            String message;
            if (failure != null
                    && failure.getMessage() != null
                    && !failure.getMessage().trim().isEmpty()) {
                message = failure.getMessage().trim();
            } else if (filesRemain && indexRemains) {
                message = "视频缓存文件和索引仍有残留";
            } else if (filesRemain) {
                message = "视频缓存文件仍有残留";
            } else if (indexRemains) {
                message = "视频缓存索引仍有残留";
            } else {
                message = "视频缓存清理未完成";
            }
            status = new CleanupStatus(
                    true,
                    false,
                    cacheSize,
                    message);
        }
        return status;
    }

    public static synchronized long cacheSize(Context context) {
        return TvUtils.computeSize(getCacheDir(context));
    }

    public static void scheduleCleanup(Context context) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext();
        boolean cleanupNow;
        synchronized (PlaybackCacheManager.class) {
            // The lifecycle decides whether cleanup may run now; the thread itself starts outside
            // the lock.
            cleanupNow = lifecycle.close();
        }
        if (cleanupNow) {
            new Thread(
                            new CacheCleanupTask(3, appContext),
                            "sunshine-playback-cache-cleanup")
                    .start();
        }
    }

    public static synchronized SimpleCache getCache(Context context) {
        if (cache == null) {
            if (context == null) throw new IllegalArgumentException("Playback cache context is required");
            Context appContext = context.getApplicationContext();
            File cacheDirectory = getCacheDir(appContext);
            // Reuses an existing provider rather than opening a second one.
            databaseProvider = databaseProvider == null ? new c_2(appContext) : databaseProvider;
            cache = new SimpleCache(cacheDirectory, new s_2(), databaseProvider);
        }
        return cache;
    }

    public static void clearCache(Context context) {
        boolean cleanupNow;
        synchronized (PlaybackCacheManager.class) {
            // When the lifecycle refuses to start a reset, the call returns without touching the
            // cache or lastStatus.
            if (!lifecycle.beginReset()) return;
            try {
                lastStatus = resetCache(context);
            } catch (Throwable throwable) {
                lifecycle.endReset();
                throw throwable;
            }
            cleanupNow = lifecycle.endReset();
        }
        if (cleanupNow) {
            new Thread(
                            new CacheCleanupTask(3, context),
                            "sunshine-playback-cache-cleanup")
                    .start();
        }
    }

}
