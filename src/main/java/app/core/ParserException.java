package app.core;

import java.io.IOException;

/**
 * Thrown when media data or a playlist cannot be parsed. It is an IOException, so loaders that
 * catch read failures also catch malformed input.
 */
public final class ParserException extends IOException {
    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParserException create(String message, Throwable cause) {
        return new ParserException(message, cause);
    }
}
