/*
 * Holds a track's index, start time and duration, each clamped so that negative inputs become 0.
 */
package app.playback.cache;

public final class TrackInfo {

    public final int index;
    public final long startTime;
    public final long duration;

    public TrackInfo(int index, long startTime, long duration) {
        this.index = Math.max(0, index);
        this.startTime = Math.max(0L, startTime);
        this.duration = Math.max(0L, duration);
    }
}
