package datasource;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * Stands in for the media engine's DataSpec: one request
 * for a byte range of a uri. A length of -1 means to the end of the resource.
 */
public final class DataSpec {
    public final Uri uri;
    public final long uriPositionOffset;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map httpRequestHeaders;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map httpRequestHeaders,
            long position, long length, String key, int flags) {
        this.uri = uri;
        this.uriPositionOffset = uriPositionOffset;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody;
        this.httpRequestHeaders = httpRequestHeaders == null ? Collections.emptyMap() : httpRequestHeaders;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    /** The same request for another byte range. */
    public DataSpec subrange(long newPosition, long newLength) {
        return new DataSpec(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, newPosition,
                newLength, key, flags);
    }

    /** The cache stores content under the explicit key, or else under the uri. */
    public String cacheKey() {
        return key != null ? key : uri.toString();
    }
}
