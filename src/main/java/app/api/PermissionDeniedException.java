package app.api;

/**
 * Thrown when the backend answers that the account may not play this content (no permission or no
 * membership); callers tell it apart from other RuntimeExceptions to show the message itself.
 */
public final class PermissionDeniedException extends RuntimeException {
    public PermissionDeniedException(String message) {
        super(message);
    }
}
