/*
 * Declares one lookup that returns a raw header map for a given scheme.
 */
package app.image;

import java.util.Map;

public interface HeaderProvider {
    Map getHeaders(String scheme);
}
