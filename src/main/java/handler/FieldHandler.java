package handler;

import app.catalog.FieldVisitor;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import media.ProtoBuffer;
import model.DanmakuItemData;

/**
 * Reads danmaku out of a DanmuListResponse. Kind 3 reads the response: each field 1 is one
 * element and is added to the list. Kind 4 reads one element: 1 time in ms, 2 mode, 3 colour as
 * 0xRRGGBB, 4 text (the backend stand-in writes the same numbers).
 */
public final class FieldHandler implements FieldVisitor {
    public final int kind;
    public final List target;
    public long timeMs;
    public int mode = 1;
    public int color = 0xFFFFFF;
    public String text = "";

    public FieldHandler(int kind, List target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void visitLongField(int fieldNum, long value) {
        if (kind != 4) {
            return;
        }
        if (fieldNum == 1) {
            timeMs = value;
        } else if (fieldNum == 2) {
            mode = (int) value;
        } else if (fieldNum == 3) {
            color = (int) value & 0xFFFFFF;
        }
    }

    @Override
    public void visitIntField(int fieldNum, int value) {
        visitLongField(fieldNum, value);
    }

    @Override
    public void visitSkippedLong(int fieldNum, long value) {
    }

    @Override
    public void visitBytesField(byte[] data, int fieldNum) {
        if (kind == 4) {
            if (fieldNum == 4) {
                text = new String(data, StandardCharsets.UTF_8);
            }
            return;
        }
        if (fieldNum != 1) {
            return;
        }
        FieldHandler element = new FieldHandler(4, null);
        new ProtoBuffer(data).parseFields(element);
        // An element without text draws nothing, so it is not listed.
        if (!element.text.isEmpty()) {
            target.add(new DanmakuItemData(element.text, String.format("#%06X", element.color),
                    (int) (element.timeMs / 1000L), Collections.emptyList(), element.mode, null));
        }
    }
}
