package common;

import android.net.Uri;

import java.net.URI;

/** Stands in for the media engine's Assertions and UriUtil helpers the cache uses. */
public final class CommonUtils {
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) throw new IllegalStateException(message);
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    /** Resolves a reference against a base URL as a browser does; an absolute reference stands alone. */
    public static Uri resolveUri(String base, String reference) {
        String ref = reference == null ? "" : reference;
        // java.net.URI drops the last path segment for an empty reference; RFC 3986 keeps the base.
        if (ref.isEmpty()) return Uri.parse(base);
        try {
            return Uri.parse(URI.create(base).resolve(URI.create(ref.replace(" ", "%20"))).toString());
        } catch (IllegalArgumentException e) {
            return Uri.parse(ref.contains("://") ? ref : base);
        }
    }
}
