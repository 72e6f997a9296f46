package app.audio;

import java.util.concurrent.ExecutorService;

/**
 * Shared state of the audio-track release thread: released tracks are flushed and released off the
 * playback thread, and the last pending release shuts the executor down. Every change is made under
 * releaseLock.
 */
public final class PlayerPool {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;

    private PlayerPool() {
    }
}
