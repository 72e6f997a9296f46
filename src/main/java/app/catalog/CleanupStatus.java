package app.catalog;

/**
 * The outcome of a playback-cache cleanup: whether it ran, whether nothing was left, the bytes
 * still cached, and a note for the user when it is not complete.
 */
public final class CleanupStatus {
    public final boolean done;
    public final boolean complete;
    public final long remainingBytes;
    public final String message;

    public CleanupStatus(boolean done, boolean complete, long remainingBytes, String message) {
        this.done = done;
        this.complete = complete;
        this.remainingBytes = remainingBytes;
        this.message = message;
    }
}
