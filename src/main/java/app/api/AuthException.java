package app.api;

/**
 * Thrown when the backend answers that the user must log in first; callers tell it apart from
 * other RuntimeExceptions to show the login prompt.
 */
public final class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }
}
