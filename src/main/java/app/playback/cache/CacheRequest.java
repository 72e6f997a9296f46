/*
 * Bundles a Representation, a SegmentIndex, a key and start and end offsets into one value with
 * final fields; unlike CacheRange, the offsets are stored as given, so negatives pass through.
 */
package app.playback.cache;

import dash.Representation;
import index.SegmentIndex;

public final class CacheRequest {

    public final Representation dataSource;
    public final SegmentIndex format;
    public final String key;
    public final long startOffset;
    public final long endOffset;

    public CacheRequest(Representation dataSource, SegmentIndex format, String key, long startOffset, long endOffset) {
        this.dataSource = dataSource;
        this.format = format;
        this.key = key;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
