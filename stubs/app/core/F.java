package app.core;

/** Stand-in for the media engine's playback error; g is its error code. */
public class F extends Exception {
    public final int g;

    public F(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.g = errorCode;
    }
}
