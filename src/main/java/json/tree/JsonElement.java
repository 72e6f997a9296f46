/*
 * Base type of the JSON tree. The getAs methods return this element as an object or a primitive,
 * or throw IllegalStateException. Each message embeds toString, so building it serializes the
 * whole element. toString writes the element through TreeWriter into a JsonOutput backed by a
 * StringWriter and returns the collected text.
 */
package json.tree;

import json.bind.TreeWriter;
import json.stream.JsonOutput;

import java.io.IOException;
import java.io.StringWriter;

/** A lightweight JSON tree element. */
public abstract class JsonElement {

    public final JsonObject getAsJsonObject() {
        if (this instanceof JsonObject) {
            return (JsonObject) this;
        } else {
            throw new IllegalStateException("Not a JSON Object: " + this);
        }
    }

    public final JsonPrimitive getAsJsonPrimitive() {
        if (this instanceof JsonPrimitive) {
            return (JsonPrimitive) this;
        }
        throw new IllegalStateException("Not a JSON Primitive: " + this);
    }

    @Override
    public final String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonOutput jsonWriter = new JsonOutput(stringWriter);
            jsonWriter.mode = 1;
            TreeWriter.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
