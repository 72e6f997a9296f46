package app.catalog;

import java.util.List;

/**
 * Two records: a feed page as DataHolder kind 6 parses it (lock holds the title, looper the
 * items, thread the modules, refCount field 1), or one elementary stream entry of a transport
 * stream's program table (type, language, accessibility channel, captions, descriptor bytes).
 */
public final class PlaybackLooper {
    public Object lock;
    public Object looper;
    public Object thread;
    public int refCount;
    public final int streamType;
    public final String language;
    public final int accessibility;
    public final List captions;
    public final byte[] descriptorBytes;

    public PlaybackLooper() {
        this(0, null, 0, null, null);
    }

    public PlaybackLooper(int streamType, String language, int accessibility, List captions, byte[] descriptorBytes) {
        this.streamType = streamType;
        this.language = language;
        this.accessibility = accessibility;
        this.captions = captions;
        this.descriptorBytes = descriptorBytes;
    }
}
