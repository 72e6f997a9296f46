package app.playback.cache;

public final class CacheRange {

    public final TrackInfo trackIndex;
    public final long rangeStart;
    public final long rangeEnd;

    /**
     * Negative bounds are clamped to 0. For example, -5 becomes 0.
     */
    public CacheRange(TrackInfo trackIndex, long rangeStart, long rangeEnd) {
        this.trackIndex = trackIndex;
        this.rangeStart = Math.max(0L, rangeStart);
        this.rangeEnd = Math.max(0L, rangeEnd);
    }
}
