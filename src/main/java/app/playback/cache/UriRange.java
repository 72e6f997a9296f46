package app.playback.cache;

import android.net.Uri;

public final class UriRange {

    public final Uri uri;
    public final long offset;
    public final long length;

    /**
     * Only the offset is clamped to 0. The length is kept as given.
     */
    public UriRange(Uri uri, long offset, long length) {
        this.uri = uri;
        this.offset = Math.max(0L, offset);
        this.length = length;
    }
}
