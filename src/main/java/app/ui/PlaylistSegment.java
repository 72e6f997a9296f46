package app.ui;

/**
 * One entry of an HLS media playlist: its URL as written (relative to the playlist), duration,
 * start relative to the playlist's first segment and byte range (length -1 means the whole
 * resource).
 */
public class PlaylistSegment {
    public final String url;
    public final long durationUs;
    public final long relativeStartTimeUs;
    public final long byteRangeOffset;
    public final long byteRangeLength;

    public PlaylistSegment(String url, long durationUs, long relativeStartTimeUs, long byteRangeOffset,
            long byteRangeLength) {
        this.url = url;
        this.durationUs = durationUs;
        this.relativeStartTimeUs = relativeStartTimeUs;
        this.byteRangeOffset = byteRangeOffset;
        this.byteRangeLength = byteRangeLength;
    }
}
