package app.playback.cache;

import x.m_2;
import w.h_2;

/**
 * Holds a source, a track and a byte range for one uri key. The values are stored as given,
 * without clamping.
 */
public final class CacheRequest {

    public final m_2 src;
    public final h_2 track;
    public final String uriKey;
    public final long rangeStart;
    public final long rangeEnd;

    public CacheRequest(m_2 src, h_2 track, String uriKey, long rangeStart, long rangeEnd) {
        this.src = src;
        this.track = track;
        this.uriKey = uriKey;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }
}
