package json.stream;

import java.io.IOException;
import java.io.Writer;

/** Writes JSON text; mode 1 is the lenient mode JsonElement.toString asks for. */
public final class JsonOutput {
    public final Writer out;
    public int mode;

    public JsonOutput(Writer out) {
        this.out = out;
    }

    public void raw(String text) throws IOException {
        out.write(text);
    }

    // Quotes and escapes a string value or name.
    public void string(String value) throws IOException {
        out.write('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.write('\\');
                out.write(c);
            } else if (c < 0x20) {
                out.write(String.format("\\u%04x", (int) c));
            } else {
                out.write(c);
            }
        }
        out.write('"');
    }
}
