/*
 * The JSON null element, with one shared INSTANCE. Every JsonNull equals every other JsonNull, and
 * all of them share a single class-based hash code.
 */
package json.tree;

/** A JSON null value element. */
public final class JsonNull extends JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JsonNull;
    }

    @Override
    public int hashCode() {
      return JsonNull.class.hashCode();
    }
}
