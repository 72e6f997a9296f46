package media;

import app.core.FormatHolder;
import app.protocol.BaseDecoder;
import app.ui2.PeriodId;
import collect.ListBuilders;

/**
 * The queue of media periods the player will play: the streams in play order, the first and
 * last of them, the one playing now, the format in use and the position last attached.
 */
public final class MediaPipeline {
    public Object streams;
    public Object firstPeriod;
    public Object lastPeriod;
    public Object period;
    public Object format;
    public long positionMs;

    /**
     * The period that plays first: playback starts at the head of the queue.
     */
    public static PeriodId create(BaseDecoder decoder, ListBuilders streams, PeriodId firstPeriod, FormatHolder format) {
        if (firstPeriod != null) {
            return firstPeriod;
        }
        return streams.isEmpty() ? null : (PeriodId) streams.get(0);
    }

    /** Keeps the player's position the queue was last updated at. */
    public void attach(long positionMs) {
        this.positionMs = positionMs;
    }
}
