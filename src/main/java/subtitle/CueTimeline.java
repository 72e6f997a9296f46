package subtitle;

import java.util.List;

/**
 * Subtitle cues over time: the sorted times at which the shown cues change, and the cues shown at
 * any time. Implementers name the event time and the event count in one of two ways, so each pair
 * below defers to the other and an implementer overrides one of them.
 */
public interface CueTimeline {
    /** Index of the first event after timeUs, or -1 when there is none. */
    int findIndex(long timeUs);

    List getCues(long timeUs);

    default long getTimeUs(int index) {
        return getSampleTime(index);
    }

    default long getSampleTime(int index) {
        return getTimeUs(index);
    }

    default int getTrackCount() {
        return getCount();
    }

    default int getCount() {
        return getTrackCount();
    }

    default int indexOfTime(long timeUs) {
        return findIndex(timeUs);
    }

    default int eventCount() {
        return getTrackCount();
    }

    default long eventTime(int index) {
        return getTimeUs(index);
    }

    default List cuesAt(long timeUs) {
        return getCues(timeUs);
    }
}
