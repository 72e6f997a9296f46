package cache;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the media engine's CachedContent: the spans of one key stored in the cache, each a
 * file holding the bytes from its start position.
 */
public final class CachedContent {
    public final String key;
    public final File directory;
    /** Span files by their start position. */
    public final TreeMap<Long, File> spans = new TreeMap<>();
    /** The whole resource's length, -1 when not known. */
    public long contentLength = -1L;

    public CachedContent(String key, File directory) {
        this.key = key;
        this.directory = directory;
    }

    /**
     * The number of bytes cached without a gap from position on, at most length (-1: no limit).
     * Overlapping spans count once.
     */
    public synchronized long getCachedBytes(long position, long length) {
        long end = position;
        long limit = length == -1L ? Long.MAX_VALUE : position + length;
        while (end < limit) {
            Map.Entry<Long, File> span = spans.floorEntry(end);
            long spanEnd = -1L;
            // Several spans may start before end; the longest reaching one decides.
            for (Map.Entry<Long, File> candidate = span; candidate != null;
                    candidate = spans.lowerEntry(candidate.getKey())) {
                spanEnd = Math.max(spanEnd, candidate.getKey() + candidate.getValue().length());
                if (candidate.getKey() + candidate.getValue().length() > end) break;
            }
            if (spanEnd <= end) break;
            end = spanEnd;
        }
        return Math.min(end, limit) - position;
    }

    /** The span holding position, or null. */
    public synchronized Map.Entry<Long, File> spanAt(long position) {
        for (Map.Entry<Long, File> candidate = spans.floorEntry(position); candidate != null;
                candidate = spans.lowerEntry(candidate.getKey())) {
            if (candidate.getKey() + candidate.getValue().length() > position) return candidate;
        }
        return null;
    }

    /** The start of the first span after position, or -1. */
    public synchronized long nextSpanStart(long position) {
        Long next = spans.higherKey(position);
        return next == null ? -1L : next;
    }
}
