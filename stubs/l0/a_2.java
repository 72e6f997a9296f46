package l0;

import java.util.List;

/**
 * Stands in for the media engine's CuesWithTiming: the cues a (shown together) from start time b
 * for duration c; d is the end time. Times are microseconds; -9223372036854775807 means unset, and
 * an unset start or duration leaves the end unset.
 */
public final class a_2 {
    public static final long TIME_UNSET = -9223372036854775807L;
    public final List a;
    public final long b;
    public final long c;
    public final long d;

    public a_2(long startTimeUs, long durationUs, List cues) {
        this.a = cues;
        this.b = startTimeUs;
        this.c = durationUs;
        this.d = startTimeUs == TIME_UNSET || durationUs == TIME_UNSET ? TIME_UNSET : startTimeUs + durationUs;
    }
}
