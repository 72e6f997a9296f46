package app.playback.cache;

import android.net.Uri;

public final class UriRange {

    public final Uri segmentUri;
    public final long start;
    public final long end;

    /**
     * Only the start is clamped to 0. The end is kept as given.
     */
    public UriRange(Uri segmentUri, long start, long end) {
        this.segmentUri = segmentUri;
        this.start = Math.max(0L, start);
        this.end = end;
    }
}
