package audio.frame;

import app.catalog.FieldVisitor;
import media.ProtoBuffer;

/**
 * Reads a message that wraps one string into holder[0]: the login token (kind 5), a notice
 * (kind 4), a play URL (kind 2) or a token (kind 1). Each of these wrappers keeps its string in
 * field 1; a later field 1 overwrites an earlier one and numeric fields are ignored.
 */
public final class StringFieldHandler implements FieldVisitor {
    public final String[] holder;
    public final int kind;

    public StringFieldHandler(String[] holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
    }

    @Override
    public void visitIntField(int fieldNum, int value) {
    }

    @Override
    public void visitSkippedLong(int fieldNum, long value) {
    }

    @Override
    public void visitBytesField(byte[] data, int fieldNum) {
        if (fieldNum == 1) {
            this.holder[0] = ProtoBuffer.decodeUtf8(data);
        }
    }
}
