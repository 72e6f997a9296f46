package W0;

/**
 * Stand-in for the media engine's holder of a player's metrics log session id (API 31+): h is the
 * android.media.metrics.LogSessionId, LOG_SESSION_ID_NONE until a metrics session is attached.
 */
public final class s_2 {
    public Object h = android.media.metrics.LogSessionId.LOG_SESSION_ID_NONE;
}
