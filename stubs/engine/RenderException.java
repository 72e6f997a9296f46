package engine;

/**
 * Stand-in for the media engine's failure to render a frame.
 */
public final class RenderException extends Exception {
    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
