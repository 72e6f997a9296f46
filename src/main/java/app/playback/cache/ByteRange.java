package app.playback.cache;

public final class ByteRange {
    public final long start;
    public final long end;
    public final boolean openEnded;

    public ByteRange(long start, long end, boolean openEnded) {
        // A negative start is clamped to 0.
        this.start = Math.max(0L, start);
        this.end = end;
        this.openEnded = openEnded;
    }

    public static ByteRange ofLength(long contentLength) {
        // A zero or negative length gives end -1, so ofLength(0) yields start 0, end -1.
        return new ByteRange(
                0L, contentLength <= 0L ? -1L : contentLength, false);
    }
}
