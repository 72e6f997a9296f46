package app.catalog;

import app.ui.CachedBitmap;
import media.ProtoBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the request options and the repeated strings of the boot answer's first message into
 * pairs[0] (kind 0): field 2 strings (the list), field 3 label, field 4 enabled, field 5 visible.
 * Absent fields keep the values pairs[0] came with.
 */
public final class SiteConfigHandler implements FieldVisitor {
    public final CachedBitmap[] pairs;
    public final int kind;

    public SiteConfigHandler(CachedBitmap[] pairs, int kind) {
        this.pairs = pairs;
        this.kind = kind;
    }

    private void set(RequestOptions options, List list) {
        pairs[0] = new CachedBitmap(options, list);
    }

    private RequestOptions options() {
        return (RequestOptions) pairs[0].options;
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
        RequestOptions o = options();
        if (fieldNum == 4) {
            set(new RequestOptions(o.label, value != 0, o.visible), (List) pairs[0].list);
        } else if (fieldNum == 5) {
            set(new RequestOptions(o.label, o.enabled, value != 0), (List) pairs[0].list);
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
        if (fieldNum == 2) {
            List list = (List) pairs[0].list;
            // The list handed in may be a shared empty one.
            ArrayList grown = list instanceof ArrayList ? (ArrayList) list : new ArrayList(list);
            grown.add(ProtoBuffer.decodeUtf8(data));
            set(options(), grown);
        } else if (fieldNum == 3) {
            RequestOptions o = options();
            set(new RequestOptions(ProtoBuffer.decodeUtf8(data), o.enabled, o.visible), (List) pairs[0].list);
        }
    }
}
