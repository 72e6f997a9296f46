/*
 * Value object for a clipping range, equal only when both positions match, so it can serve as a
 * map or set key.
 */
package app.core;

/** A media item's clipping: start and end position in ms (ContentKey.paneKey). */
public final class FileModifiedKey {
    public final long startMs;
    public final long endMs;

    public FileModifiedKey(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileModifiedKey && ((FileModifiedKey) o).startMs == startMs && ((FileModifiedKey) o).endMs == endMs;
    }

    @Override
    public int hashCode() {
        // Mixes both positions; e.g. start 0, end 1000 gives 0 * 31 + 1000 = 1000.
        return Long.hashCode(startMs) * 31 + Long.hashCode(endMs);
    }
}
