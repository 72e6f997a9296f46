package app.playback.cache;

public final class TrackInfo {

    public final int trackIndex;
    public final long timeOffsetUs;
    public final long durationUs;

    /**
     * All three values are clamped to 0 or more. For example, -1 becomes 0.
     */
    public TrackInfo(int trackIndex, long timeOffsetUs, long durationUs) {
        this.trackIndex = Math.max(0, trackIndex);
        this.timeOffsetUs = Math.max(0L, timeOffsetUs);
        this.durationUs = Math.max(0L, durationUs);
    }
}
