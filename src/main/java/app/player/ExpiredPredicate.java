/*
 * Tests whether a ChunkInfo shown at startTime has outlived lineCount seconds, with a floor of one
 * second, as of the fixed timeMs. Null entries count as expired.
 */
package app.player;

import java.util.function.Predicate;

public final class ExpiredPredicate implements Predicate {
    public final long timeMs;

    public ExpiredPredicate(long timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public final boolean test(Object obj) {
        long timeMs = this.timeMs;
        ChunkInfo cs = (ChunkInfo) obj;
        if (cs == null) {
            return true;
        }
        long remaining = timeMs - cs.startTime;
        // For example, lineCount 3, startTime 10000 and timeMs 13500 give 3500 > 3000, so the
        // result is true.
        long bubbleDuration = cs.lineCount > 0
                ? Math.max(1L, (long) cs.lineCount) * 1000L
                : Math.max(1L, (long) Math.max(1, cs.lineCount) * 1000L);
        return remaining > bubbleDuration;
    }

}
