package app.catalog;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the category tree message (CatalogFieldReader field 12, kind 0): each field 1 is one
 * section (MessageParser.parseTabList), each field 2 a sort order entry (name and value).
 */
public final class DanmakuView implements FieldVisitor {
    public final List sections;
    public final Map sortOrders;
    public final int kind;

    public DanmakuView(List sections, Map sortOrders, int kind) {
        this.sections = sections;
        this.sortOrders = sortOrders;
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
            sections.add(MessageParser.parseTabList(data));
        } else if (fieldNum == 2) {
            AbstractMap.SimpleImmutableEntry entry = MessageParser.parseEntry(data);
            if (entry != null) {
                sortOrders.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
