package I;

import A0.I_2;

/**
 * Stands in for the media engine's CuesResolver: keeps l0.a_2 cue groups and answers which cues
 * show at a time. a: the cues at timeUs; b: the next time the shown cues change (Long.MIN_VALUE
 * when none); c: adds a group, true when it shows at timeUs; clear: drops all; d: the last change
 * at or before timeUs; e: drops groups that ended before timeUs.
 */
public interface a_2 {
    I_2 a(long timeUs);

    long b(long timeUs);

    boolean c(l0.a_2 group, long timeUs);

    void clear();

    long d(long timeUs);

    void e(long timeUs);
}
