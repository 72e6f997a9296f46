package app.catalog;

import java.util.Map;

/**
 * A resolved play address: the URL (key) with the headers to send, and the parse details that came
 * with it. expires is in epoch seconds; ApiClient.isFresh compares it with the clock.
 */
public final class Record {
    public final long timestamp;
    public final String key;
    public final Map headers;
    public final int code;
    public final int size;
    public final int retries;
    public final boolean compressed;
    public final long expires;

    public Record(long timestamp, String key, Map headers, int code, int size, int retries, boolean compressed, long expires) {
        this.timestamp = timestamp;
        this.key = key;
        this.headers = headers;
        this.code = code;
        this.size = size;
        this.retries = retries;
        this.compressed = compressed;
        this.expires = expires;
    }
}
