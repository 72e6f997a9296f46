package app.ui;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.catalog.FieldVisitor;
import app.catalog.RequestOptions;
import media.ProtoBuffer;

/**
 * Two values kept together, for the role that kind picks; each role's callers read the pair
 * under their own names:
 * 10 reads a notice message into counts[0] (field 1) and texts[0] (field 2);
 * 12 list and options: the default filters and the filters per channel;
 * 16 key and value: a poster's cache key and bitmap;
 * 17 bytes and bitmap: the downloaded image bytes (GIFs only) and the decoded bitmap;
 * 18 container (also outer) and inner (also second): the episode pager and its page row;
 * 19 holder (also first) and views: a chip row and its chips;
 * 24 the request headers: entries, and value as their last snapshot (null when stale).
 * The other constructors pair the catalog's cover options with its items (options, list), a
 * manifest's bytes with the address it came from (manifestBytes, remoteUri), the video sink
 * (sink, also value) and any two values (first, second). title and episodes are filled by the
 * protobuf reader for an episode list.
 */
public class CachedBitmap implements FieldVisitor {
    public final int kind;
    public Object first;
    public Object second;
    public Object options;
    public Object list;
    public Object key;
    public Object value;
    public Object bytes;
    public Object bitmap;
    public Object container;
    public Object outer;
    public Object inner;
    public Object holder;
    public Object views;
    public Object entries;
    public Object manifestBytes;
    public Object remoteUri;
    public Object sink;
    public Object title;
    public Object episodes;

    /** The request headers of a data source (kind 24). */
    public static class Callback extends CachedBitmap {
        public Callback(int kind) {
            super(kind);
        }
    }

    public CachedBitmap(int kind) {
        this.kind = kind;
        this.entries = new HashMap();
    }

    public CachedBitmap(Object first, Object second) {
        this.kind = 0;
        this.first = first;
        this.second = second;
    }

    public CachedBitmap(RequestOptions options, List list) {
        this.kind = 1;
        this.options = options;
        this.list = list;
    }

    public CachedBitmap(byte[] manifestBytes, URI remoteUri) {
        this.kind = 2;
        this.manifestBytes = manifestBytes;
        this.remoteUri = remoteUri;
    }

    public CachedBitmap(Object sink) {
        this.kind = 3;
        this.sink = sink;
        this.value = sink;
    }

    public CachedBitmap(int[] counts, String[] texts, int kind) {
        this.kind = kind;
        this.first = counts;
        this.second = texts;
    }

    // flag is not kept: the filters alone make the result.
    public CachedBitmap(List list, Map options, int kind, boolean flag) {
        this.kind = kind;
        this.list = list;
        this.options = options;
    }

    public CachedBitmap(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        switch (kind) {
            case 16:
                this.key = first;
                this.value = second;
                break;
            case 17:
                this.bytes = first;
                this.bitmap = second;
                break;
            case 18:
                this.container = first;
                this.outer = first;
                this.inner = second;
                break;
            case 19:
                this.holder = first;
                this.views = second;
                break;
            default:
                break;
        }
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
        if (kind == 10 && fieldNum == 1) {
            ((int[]) first)[0] = (int) value;
        }
    }

    @Override
    public void visitIntField(int fieldNum, int value) {
    }

    @Override
    public void visitSkippedLong(int fieldNum, long value) {
    }

    @Override
    public void visitBytesField(byte[] data, int fieldNum) {
        if (kind == 10 && fieldNum == 2) {
            ((String[]) second)[0] = ProtoBuffer.decodeUtf8(data);
        }
    }
}
