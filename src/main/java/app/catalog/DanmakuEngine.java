package app.catalog;

import media.ProtoBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the repeated string field 1 of the boot answer's first message (kind 0) into a new list
 * put in lists[0]; the caller keeps its old list when none came.
 */
public final class DanmakuEngine implements FieldVisitor {
    public final List[] lists;
    public final int kind;

    public DanmakuEngine(List[] lists, int kind) {
        this.lists = lists;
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
            // The list handed in may be a shared empty one, so the first value starts a new list.
            if (!(lists[0] instanceof ArrayList)) {
                lists[0] = new ArrayList();
            }
            lists[0].add(ProtoBuffer.decodeUtf8(data));
        }
    }
}
