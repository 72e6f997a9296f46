package app.event;

import java.util.Arrays;

import app.core.CodecFormat;
import app.core.MetadataWriter;

/**
 * One event message read from a stream: its scheme and value, duration and id, and the message
 * bytes.
 */
public final class ParseState implements MetadataWriter {
    public final String schemeIdUri;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] messageData;

    public ParseState(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }

    @Override
    public String toString() {
        return "EMSG: scheme=" + this.schemeIdUri + ", id=" + this.id + ", durationMs=" + this.durationMs + ", value=" + this.value;
    }
}
