package u;

import android.media.metrics.LogSessionId;

/**
 * Stand-in for the media engine's log session id helper (API 31+).
 */
public final class j_2 {
    private j_2() {
    }

    /** True while no metrics session is attached yet, the only state a new one may replace. */
    public static boolean e(LogSessionId id) {
        return id == null || id.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }
}
