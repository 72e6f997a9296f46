package cache;

import java.io.IOException;

/** Stands in for the media engine's Cache.CacheException: the cache could not store or read content. */
public final class CacheException extends IOException {
    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}
