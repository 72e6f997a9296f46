package json.tree;

/** Base Json runtime exception. */
public class JsonRuntimeException extends RuntimeException {

    /** Creates a Json runtime exception. */
    public JsonRuntimeException(String message) {
        // Extends RuntimeException, so JSON failures propagate without throws clauses.
        super(message);
    }

    /** Creates a Json runtime exception. */
    public JsonRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Creates a Json runtime exception. */
    public JsonRuntimeException(Throwable cause) {
        super(cause);
    }

}
