/*
 * An unchecked JSON error, built from either a message or a cause.
 */
package json.tree;

/** A JSON runtime exception. */
public final class JsonException extends JsonRuntimeException {
  public JsonException(String msg) {
    super(msg);
  }

  public JsonException(Throwable cause) {
    super(cause);
  }
}
