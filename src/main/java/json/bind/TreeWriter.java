/*
 * Writes a JSON tree out recursively: strings are quoted, other primitives use their
 * String.valueOf text, and arrays and objects write their children through this same method into
 * one JsonOutput.
 */
package json.bind;

import json.stream.JsonOutput;
import json.tree.JsonArray;
import json.tree.JsonElement;
import json.tree.JsonObject;
import json.tree.JsonPrimitive;

import java.io.IOException;
import java.util.Map;

/** Writes a JSON tree as text. */
public final class TreeWriter {
    private TreeWriter() {
    }

    public static void write(JsonOutput out, JsonElement element) throws IOException {
        // Null, and any element that is not one of the three known kinds, are written as the
        // literal null.
        if (element == null || !(element instanceof JsonObject || element instanceof JsonArray || element instanceof JsonPrimitive)) {
            out.raw("null");
        } else if (element instanceof JsonPrimitive) {
            Object value = ((JsonPrimitive) element).value;
            if (value instanceof String) {
                out.string((String) value);
            } else {
                // Numbers and booleans go out unquoted, in their Java text form.
                out.raw(String.valueOf(value));
            }
        } else if (element instanceof JsonArray) {
            out.raw("[");
            // The first flag puts commas only between children, so an empty array prints as [] and
            // an empty object as {}.
            boolean first = true;
            for (JsonElement child : ((JsonArray) element).elements) {
                if (!first) {
                    out.raw(",");
                }
                first = false;
                write(out, child);
            }
            out.raw("]");
        } else {
            out.raw("{");
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((JsonObject) element).members.entrySet()) {
                if (!first) {
                    out.raw(",");
                }
                first = false;
                out.string(entry.getKey());
                out.raw(":");
                // Member values must be JsonElements, or the cast throws.
                write(out, (JsonElement) entry.getValue());
            }
            out.raw("}");
        }
    }
}
