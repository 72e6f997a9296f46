package index;

import dash.UrlRange;

/**
 * Stands in for the media engine's DashSegmentIndex: the numbered segments of one DASH
 * representation, their times (microseconds within the period) and their URLs.
 */
public interface SegmentIndex {
    long getFirstSegmentNum();

    /** The number of segments in a period of the given duration; -1 when unbounded. */
    long getSegmentCount(long periodDurationUs);

    long getTimeUs(long segmentNum);

    long getDurationUs(long segmentNum, long periodDurationUs);

    UrlRange getSegmentUrl(long segmentNum);

    /** The segment holding timeUs, clamped to the first and last segment. */
    long getSegmentNum(long timeUs, long periodDurationUs);

    // The same index under the names app.catalog.PlayerBridge (a single-segment index) overrides.
    default long getLengthUs() {
        return getFirstSegmentNum();
    }

    default long getSizeHint(long periodDurationUs) {
        return getSegmentCount(periodDurationUs);
    }

    default long getStartUs(long segmentNum) {
        return getTimeUs(segmentNum);
    }

    default long getEndUs(long segmentNum, long periodDurationUs) {
        return getDurationUs(segmentNum, periodDurationUs);
    }

    default UrlRange getUrlRange(long segmentNum) {
        return getSegmentUrl(segmentNum);
    }

    default long getPositionUs(long timeUs, long periodDurationUs) {
        return getSegmentNum(timeUs, periodDurationUs);
    }

    /** The first segment available at nowUnixTimeUs. */
    default long getOffsetUs(long periodDurationUs, long nowUnixTimeUs) {
        return getFirstSegmentNum();
    }

    /** The count of segments available at nowUnixTimeUs. */
    default long getChunkCount(long periodDurationUs, long nowUnixTimeUs) {
        return getSegmentCount(periodDurationUs);
    }

    /** When the next segment becomes available; -9223372036854775807 when not known. */
    default long getSeekUs(long periodDurationUs, long nowUnixTimeUs) {
        return -9223372036854775807L;
    }

    /** Whether the segments are listed explicitly rather than by a template. */
    default boolean isSeekable() {
        return true;
    }
}
