/*
 * Fills the VodDetailResult it was given as the field parser calls back once per field: numeric
 * fields arrive through visitLongField and strings through visitBytesField, while the other two
 * callbacks do nothing.
 */
package app.catalog;

import media.ProtoBuffer;

/**
 * Reads the app settings message into a VodDetailResult (kind 0): varint fields 1 cover, 2 show
 * title, 3 auto play, 4 muted, 5 loop, 6 hidden; strings 7 title, 8 subtitle, 9 link, 10 icon.
 */
public final class ImageLayoutListener implements FieldVisitor {
    public final VodDetailResult target;
    public final int kind;

    public ImageLayoutListener(VodDetailResult target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
        // Any nonzero value reads as true, so a value of 2 sets a flag just as 1 does.
        boolean on = value != 0;
        switch (fieldNum) {
            // Cover and muted also raise a presence flag, so an absent field stays distinguishable
            // from an explicit false.
            case 1: target.hasCover = true; target.coverValue = on; break;
            case 2: target.showTitle = on; break;
            case 3: target.autoPlay = on; break;
            case 4: target.hasMuted = true; target.mutedValue = on; break;
            case 5: target.loop = on; break;
            case 6: target.hidden = on; break;
            default: break;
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
        // A repeated field overwrites the earlier value, so the last one wins; field numbers not
        // listed are ignored.
        switch (fieldNum) {
            case 7: target.title = ProtoBuffer.decodeUtf8(data); break;
            case 8: target.subtitle = ProtoBuffer.decodeUtf8(data); break;
            case 9: target.link = ProtoBuffer.decodeUtf8(data); break;
            case 10: target.icon = ProtoBuffer.decodeUtf8(data); break;
            default: break;
        }
    }
}
