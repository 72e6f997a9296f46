/*
 * Value object pairing a URI with a MIME type, compared field by field so equal settings match as
 * keys.
 */
package app.core;

/** A media item's local playback settings: its URI and MIME type (ContentKey.itemKey). */
public final class LoadingSpinner {
    public final String uri;
    public final String mimeType;

    public LoadingSpinner(String uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets either field be null; two nulls count as equal.
        return o instanceof LoadingSpinner && java.util.Objects.equals(uri, ((LoadingSpinner) o).uri) && java.util.Objects.equals(mimeType, ((LoadingSpinner) o).mimeType);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(uri, mimeType);
    }
}
