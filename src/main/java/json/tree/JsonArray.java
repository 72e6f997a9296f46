/*
 * Holds JSON values in insertion order in a public ArrayList. Equality, hash code and iteration
 * all delegate to that list, so two arrays are equal exactly when their elements are pairwise
 * equal in the same order.
 */
package json.tree;

import java.util.ArrayList;
import java.util.Iterator;

/** A lightweight ordered list of JSON values. */
public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
  public final ArrayList<JsonElement> elements = new ArrayList<>();

  @Override
  public boolean equals(Object obj) {
    return obj == this || obj instanceof JsonArray && ((JsonArray) obj).elements.equals(elements);
  }

  @Override
  public int hashCode() {
    return elements.hashCode();
  }

  @Override
  public Iterator<JsonElement> iterator() {
    return elements.iterator();
  }
}
