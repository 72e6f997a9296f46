package parse;

import app.catalog.FieldVisitor;

/**
 * Reads a message of two varints: field 1 into first[0], field 2 into second[0]; found[0] tells
 * that field 1 was present. kind names the caller's message (5: the focus request pair).
 */
public final class PairFieldHandler implements FieldVisitor {
    public final boolean[] found;
    public final int[] first;
    public final int[] second;
    public final int kind;

    public PairFieldHandler(boolean[] found, int[] first, int[] second, int kind) {
        this.found = found;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
        if (fieldNum == 1) {
            found[0] = true;
            first[0] = (int) value;
        } else if (fieldNum == 2) {
            second[0] = (int) value;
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
    }
}
