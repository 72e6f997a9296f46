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
}
