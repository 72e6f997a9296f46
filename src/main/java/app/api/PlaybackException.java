package app.api;

/** A playback request the backend or the player refused, with the code it gave. */
public final class PlaybackException extends RuntimeException {
    public final int code;

    public PlaybackException(int code, String message) {
        super(message);
        this.code = code;
    }
}
