/*
 * Holds a TrackInfo with start and end positions, each clamped so negative values become 0.
 */
package app.playback.cache;

public final class CacheRange {

    public final TrackInfo info;
    public final long start;
    public final long end;

    public CacheRange(TrackInfo info, long start, long end) {
        this.info = info;
        this.start = Math.max(0L, start);
        this.end = Math.max(0L, end);
    }
}
