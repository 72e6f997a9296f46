package engine;

/**
 * Stand-in for the media engine's playback exception: the error's type (2: unexpected), its cause
 * and the numeric error code the engine reports (1003: timeout).
 */
public final class PlayerError extends Exception {
    public final int type;
    public final int errorCode;

    public PlayerError(int type, Throwable cause, int errorCode) {
        super(cause);
        this.type = type;
        this.errorCode = errorCode;
    }
}
