package app.catalog;

import java.util.ArrayList;

import media.ProtoBuffer;

/**
 * Holder whose fields each caller fills with its own types: a ranking list parsed by
 * ProtoFieldHandler kind 19 (strings and an item list), a module group (MessageParser.parseModule)
 * or one danmaku of a danmaku list (SampleTimeline 3: 1 second, 2 type, 3 text, 7 colour) read
 * through this visitor into one-slot holders, or the danmaku filter set of a DanmakuConfig.
 */
public final class EntryCollector implements FieldVisitor {
    public Object title;
    public Object subtitle;
    public Object altSubtitle;
    public Object fallbackTitle;
    public Object items;
    public Object entries;
    public Object count;
    public Object total;
    public Object filterException;
    public Object filters;
    public Object secondaryFilters;
    public Object filterArray;
    public Object secondaryFilterArray;

    // Module group: field 1 type and 2 page go to count and total; 3 title, 7 subtitle and 66 items
    // use the numbers of the ranking list message.
    @Override
    public void visitLongField(int fieldNum, long value) {
        if (fieldNum == 1) {
            ((int[]) count)[0] = (int) value;
        } else if (fieldNum == 2) {
            ((int[]) total)[0] = (int) value;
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
        if (fieldNum == 3) {
            ((String[]) title)[0] = ProtoBuffer.decodeUtf8(data);
        } else if (fieldNum == 7) {
            ((String[]) subtitle)[0] = ProtoBuffer.decodeUtf8(data);
        } else if (fieldNum == 66) {
            ((ArrayList) entries).add(MessageParser.parseItem(data));
        }
    }
}
