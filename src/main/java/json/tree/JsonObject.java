/*
 * A JSON object whose members live in a MemberMap. c looks a name up in that map and casts the hit
 * to JsonElement, while equality and hash code delegate to the map.
 */
package json.tree;

import json.internal.MemberMap;

/** A lightweight JSON object tree. */
public final class JsonObject extends JsonElement {

    public final MemberMap members = new MemberMap();

    public final JsonElement c(String memberName) {
        return (JsonElement) members.get(memberName);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof JsonObject && ((JsonObject) o).members.equals(members);
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }
}
