package app.ui;

/** A media segment of an HLS media playlist (see PlaylistSegment). */
public final class MediaSegment extends PlaylistSegment {
    public MediaSegment(String url, long durationUs, long relativeStartTimeUs, long byteRangeOffset,
            long byteRangeLength) {
        super(url, durationUs, relativeStartTimeUs, byteRangeOffset, byteRangeLength);
    }
}
