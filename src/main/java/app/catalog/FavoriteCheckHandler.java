package app.catalog;

/**
 * Reads one boolean from a message into flag[0]: the favorite check answer (kind 1, field 1) or a
 * play address's secure flag (kind 0, field 1).
 */
public final class FavoriteCheckHandler implements FieldVisitor {
    public final boolean[] flag;
    public final int kind;

    public FavoriteCheckHandler(boolean[] flag, int kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
        if (fieldNum == 1) {
            flag[0] = value != 0L;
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
