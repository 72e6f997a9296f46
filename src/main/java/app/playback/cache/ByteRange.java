package app.playback.cache;

public final class ByteRange {
    public final long start;
    public final long length;
    public final boolean partial;

    public ByteRange(long start, long length, boolean partial) {
        // A negative start is clamped to 0.
        this.start = Math.max(0L, start);
        this.length = length;
        this.partial = partial;
    }

    public static ByteRange ofLength(long contentLength) {
        // A zero or negative length gives length -1, so ofLength(0) yields start 0, length -1.
        return new ByteRange(
                0L, contentLength <= 0L ? -1L : contentLength, false);
    }
}
