/*
 * Immutable playback snapshot holding a position, duration and window start, all in microseconds.
 * Each instance, UNSET included, gets its own new LongValueQueue for buffer state.
 */
package media;

import media.sample.LongValueQueue;

public final class PlaybackPosition {
    /**
     * Shared sentinel whose three time fields are all Long.MIN_VALUE + 1.
     */
    public static final PlaybackPosition UNSET =
            new PlaybackPosition(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L);
    public final long positionUs;
    public final long durationUs;
    public final long windowStartUs;
    public final LongValueQueue bufferState;
    public PlaybackPosition(long positionUs, long durationUs, long windowStartUs) {
        this.positionUs = positionUs;
        this.durationUs = durationUs;
        this.windowStartUs = windowStartUs;
        this.bufferState = new LongValueQueue();
    }
}
