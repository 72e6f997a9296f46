/*
 * Decodes nested protobuf payloads into display items and, separately, keeps a time-ordered list
 * of l0.a_2 groups that can be looked up by time. As a FieldVisitor, the type fixed at
 * construction picks how each bytes field is decoded and what gets appended to entries. Nested
 * messages go to ProtoBuffer.parseFields, either with a ProtoFieldHandler mode number or with an
 * EntryCollector that writes back through one-element arrays. The a_2 methods instead treat
 * entries as groups sorted ascending by their b value. Method c keeps that order by ordered
 * insertion, and indexOfFirstAfter relies on it. Both uses share the one list, and the timeline
 * methods cast every entry to l0.a_2.
 */
package media.timeline;

import A0.I_2;
import A0.Z_2;
import A0.q_2;

import I.a_2;

import app.catalog.Badge;
import app.catalog.EntryCollector;
import app.catalog.Feed;
import app.catalog.FieldVisitor;
import app.catalog.MessageParser;

import media.ProtoBuffer;
import media.ProtoFieldHandler;

import app.model.AudioTrackInfo;
import model.DanmakuItemData;
import app.media.DanmakuSource;
import app.model.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SampleTimeline implements a_2, FieldVisitor {

    /**
     * Selects the decoding branch: 1 to 5 pick a specific message shape, and any other value,
     * including 0 from the no-argument constructor, takes the plain-text branch.
     */
    public final int type;
    /**
     * Receives parsed items in arrival order, or, for the timeline methods, the groups sorted by
     * b; when passed to the constructor it is the caller's own list.
     */
    public final ArrayList entries;

    public SampleTimeline(int type, ArrayList entries) {
        this.type = type;
        this.entries = entries;
    }

    public SampleTimeline() {
        type = 0;
        entries = new ArrayList<>();
    }

    @Override
    public void visitSkippedLong(int fieldNumber, long value) {
        // Only type 4 uses fixed 64-bit fields here: field 5 holds one rate as raw double bits,
        // while the packed form of the same field arrives in visitBytesField.
        switch (type) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                if (fieldNumber == 5) {
                    MessageParser.addRateLabel(entries, Double.longBitsToDouble(value));
                    return;
                }
                break;
            default:
                return;
        }
    }

    @Override
    public void visitLongField(int fieldNumber, long value) {
        int currentType = type;
    }

    @Override
    public void visitIntField(int fieldNumber, int value) {
        int currentType = type;
    }

    @Override
    public void visitBytesField(byte[] data, int fieldNumber) {
        final int currentType = type;
        final ArrayList list = entries;
        switch (currentType) {
            case 1: {
                if (fieldNumber != 1) {
                    return;
                }
                final Feed feed = new Feed();
                feed.item = new SearchItem(0);
                feed.label = "";
                feed.description = "";

                final ProtoBuffer buffer = new ProtoBuffer(data);
                final ProtoFieldHandler handler = new ProtoFieldHandler(20, feed);
                buffer.parseFields(handler);

                // Normalizes score to a 0–100 percentage of flags, e.g. score 30 with flags 120
                // gives round(3000/120) = 25; with flags 0 or negative, the score itself is
                // rounded and clamped, so 140 becomes 100.
                final int total = feed.flags;
                final int normalized = Math.max(0, Math.min(100,
                        total > 0 ? Math.round((float) (feed.score * 100.0 / total)) : Math.round((float) feed.score)));
                String label = feed.label;
                // An empty label falls back to text built around the position, but only when
                // position is positive; the progress text is then appended, or used alone if the
                // label is still empty.
                if (label.isEmpty() && feed.position > 0) {
                    label = "\u7b2c" + feed.position + "\u96c6";
                }
                final String progressText = "\u7ee7\u7eed\u64ad\u653e " + normalized + "%";
                if (label.isEmpty()) {
                    label = progressText;
                } else {
                    label = label + " " + progressText;
                }
                // Negative score and flags are clamped to zero for the stored values, while the
                // percentage above used the raw ones.
                list.add(new AudioTrackInfo(
                        feed.item,
                        label,
                        normalized,
                        feed.position,
                        Math.max(0L, Math.round(feed.score)),
                        Math.max(0L, feed.flags),
                        feed.description));
                return;
            }
            case 2: {
                if (fieldNumber != 1) {
                    return;
                }
                // A one-element array lets the handler in mode 22 hand back the decoded item; it
                // stays null when the payload carries none, and then nothing is added.
                final SearchItem[] itemHolder = new SearchItem[1];
                itemHolder[0] = null;

                final ProtoBuffer buffer = new ProtoBuffer(data);
                final ProtoFieldHandler handler = new ProtoFieldHandler(22, itemHolder);
                buffer.parseFields(handler);

                final SearchItem item = itemHolder[0];
                if (item == null) {
                    return;
                }
                list.add(item);
                return;
            }
            case 3: {
                if (fieldNumber == 1) {
                    final String[] titleHolder = new String[]{""};
                    final String[] stateHolder = new String[]{""};
                    final int[] typeHolder = new int[]{0};
                    final int[] pageHolder = new int[]{0};
                    final ArrayList items = new ArrayList();

                    // EntryCollector writes the title, subtitle, count, total and entry list
                    // through the shared arrays, so their contents are read only after parseFields
                    // returns.
                    final ProtoBuffer outer = new ProtoBuffer(data);
                    final EntryCollector collector = new EntryCollector();
                    collector.count = typeHolder;
                    collector.total = pageHolder;
                    collector.title = titleHolder;
                    collector.subtitle = stateHolder;
                    collector.entries = items;
                    outer.parseFields(collector);

                    final DanmakuItemData itemData = new DanmakuItemData(
                            titleHolder[0],
                            stateHolder[0],
                            typeHolder[0],
                            items,
                            pageHolder[0],
                            null);
                    // Groups without any entries are dropped.
                    if (!itemData.items.isEmpty()) {
                        list.add(itemData);
                    }
                    return;
                }
                if (fieldNumber != 2) {
                    return;
                }

                // Field 2 carries a stream source instead; it becomes an item with empty text and
                // no entries, and is kept only if isValid reports true.
                final DanmakuSource source = MessageParser.parseStream(data);
                if (source.isValid()) {
                    list.add(new DanmakuItemData("", "", 0, Collections.emptyList(), 0, source));
                }
                return;
            }
            case 4: {
                if (fieldNumber != 5) {
                    return;
                }
                final List rates;
                if (data != null && data.length >= Double.BYTES) {
                    final ArrayList values = new ArrayList();
                    // Trailing bytes that don't fill a whole double are ignored, e.g. 20 bytes
                    // give limit 16 and two values; null payloads or ones shorter than 8 bytes
                    // give no rates.
                    final int limit = data.length - data.length % 8;
                    // packed little-endian 64-bit doubles
                    for (int offset = 0; offset < limit; offset += 8) {
                        values.add(Double.valueOf(Double.longBitsToDouble(data[offset] & 0xffL
                                | (data[offset + 1] & 0xffL) << 8
                                | (data[offset + 2] & 0xffL) << 16
                                | (data[offset + 3] & 0xffL) << 24
                                | (data[offset + 4] & 0xffL) << 32
                                | (data[offset + 5] & 0xffL) << 40
                                | (data[offset + 6] & 0xffL) << 48
                                | (data[offset + 7] & 0xffL) << 56)));
                    }
                    rates = values;
                } else {
                    rates = Collections.emptyList();
                }
                final Iterator iterator = rates.iterator();
                while (iterator.hasNext()) {
                    MessageParser.addRateLabel(list, ((Double) iterator.next()).doubleValue());
                }
                return;
            }
            case 5: {
                if (fieldNumber != 1) {
                    return;
                }
                // Badge text starts empty so a payload without text still yields a non-null
                // string; every field-1 payload adds one badge.
                final Badge badge = new Badge();
                badge.text = "";

                final ProtoBuffer buffer = new ProtoBuffer(data);
                final ProtoFieldHandler handler = new ProtoFieldHandler(21, badge);
                buffer.parseFields(handler);

                list.add(badge);
                return;
            }
            default: {
                // Plain-text mode accepts fields 1, 2, 4 and 5, keeps at most four entries, and
                // skips strings that are blank after trimming; the bytes are decoded before the
                // size check.
                if (fieldNumber != 1 && fieldNumber != 2 && fieldNumber != 4 && fieldNumber != 5) {
                    return;
                }

                final String text = ProtoBuffer.decodeUtf8(data);
                if (list.size() >= 4) {
                    return;
                }

                final String trimmed = text.trim();
                if (!trimmed.isEmpty()) {
                    list.add(trimmed);
                }
            }
        }
    }

    @Override
    public I_2 a(long timeUs) {
        // The last group starting at or before timeUs sits at insertIndex - 1; 0 means timeUs
        // precedes every group, or the list is empty.
        final int insertIndex = indexOfFirstAfter(timeUs);
        if (insertIndex == 0) {
            return Z_2.k;
        }

        final l0.a_2 group = (l0.a_2) entries.get(insertIndex - 1);
        final long durationUs = group.d;
        // A d equal to Long.MIN_VALUE + 1 leaves the group open until the next start; otherwise a
        // time at or past d falls outside it. For groups (b 0, d 100) and (b 200, d unset), time
        // 150 picks the first group and returns Z_2.k.
        if (durationUs != -9223372036854775807L
                && timeUs >= durationUs) {
            return Z_2.k;
        }

        // The group's cues as the engine's immutable list.
        return I_2.i(group.a);
    }

    @Override
    public long b(long timeUs) {
        // Returns the next boundary strictly after timeUs, or Long.MIN_VALUE when there is none.
        if (entries.isEmpty()) {
            return Long.MIN_VALUE;
        }

        final long firstStart = ((l0.a_2) entries.get(0)).b;
        if (timeUs < firstStart) {
            return firstStart;
        }

        for (int i = 1; i < entries.size(); ++i) {
            final l0.a_2 previous = (l0.a_2) entries.get(i - 1);
            final l0.a_2 current = (l0.a_2) entries.get(i);
            final long currentStart = current.b;
            final long previousEnd = previous.d;

            // Between two starts, an earlier end of the previous group wins: for (0, 100) and
            // (200, unset), time 50 returns 100 and time 150 returns 200.
            if (timeUs < currentStart) {
                if (previousEnd != -9223372036854775807L
                        && previousEnd > timeUs
                        && previousEnd < currentStart) {
                    return previousEnd;
                }
                return currentStart;
            }
        }

        // Past the last start, only its end can still follow; an unset end, or one at or before
        // timeUs, leaves no boundary.
        final l0.a_2 last = (l0.a_2) q_2.i(entries);
        final long lastEnd = last.d;
        if (lastEnd != -9223372036854775807L
                && timeUs < lastEnd) {
            return lastEnd;
        }

        return Long.MIN_VALUE;
    }

    @Override
    public boolean c(l0.a_2 group, long timeUs) {
        // Despite the local name, this is the group's b value, the key the list is sorted on; it
        // must not be the unset marker.
        final long durationUs = group.b;
        n.b_2.c(durationUs != -9223372036854775807L);

        // active begins as whether the new group spans timeUs: its b is at or before timeUs and
        // its d is unset or later.
        boolean active = durationUs <= timeUs
                && (group.d == -9223372036854775807L
                || timeUs < group.d);

        // Scanning from the end inserts after the last entry whose b is at or below the new one,
        // so equal b values keep arrival order. Each entry the new group lands before that has
        // already started by timeUs clears active, e.g. inserting b 50 at time 120 ahead of an
        // entry with b 100 returns false.
        for (int index = entries.size() - 1; index >= 0; --index) {
            final l0.a_2 existing = (l0.a_2) entries.get(index);
            if (durationUs >= existing.b) {
                entries.add(index + 1, group);
                return active;
            }
            if (existing.b <= timeUs) {
                active = false;
            }
        }

        entries.add(0, group);
        return active;
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public long d(long timeUs) {
        // Returns the latest boundary at or before timeUs, or Long.MIN_VALUE + 1 when the list is
        // empty or timeUs precedes the first b.
        if (!entries.isEmpty() && timeUs >= ((l0.a_2) entries.get(0)).b) {
            for (int index = 1; index < entries.size(); ++index) {
                final long nextStart = ((l0.a_2) entries.get(index)).b;
                if (timeUs == nextStart) {
                    return nextStart;
                }
                // Inside a gap, the previous group's end is returned if it has passed, otherwise
                // its start: for (0, 100) and (200, unset), time 150 gives 100 and time 50 gives
                // 0.
                if (timeUs < nextStart) {
                    final l0.a_2 previous = (l0.a_2) entries.get(index - 1);
                    final long previousEnd = previous.d;
                    if (previousEnd != -9223372036854775807L
                            && previousEnd <= timeUs) {
                        return previousEnd;
                    }
                    return previous.b;
                }
            }

            final l0.a_2 last = (l0.a_2) q_2.i(entries);
            final long lastEnd = last.d;
            if (lastEnd != -9223372036854775807L
                    && timeUs >= lastEnd) {
                return lastEnd;
            }

            return last.b;
        } else {
            return -9223372036854775807L;
        }
    }

    @Override
    public void e(long timeUs) {
        // Drops groups that start before timeUs, but keeps the latest one starting at or before it
        // unless its d is set and below timeUs. For (0, 100), (200, 300) and time 250, only the
        // first is removed; at time 350 both are.
        final int cutoffIndex = indexOfFirstAfter(timeUs);
        if (cutoffIndex == 0) {
            return;
        }

        final l0.a_2 cutoff = (l0.a_2) entries.get(cutoffIndex - 1);
        final long endTime = cutoff.d;
        final int removeCount = endTime != -9223372036854775807L
                && endTime < timeUs
                ? cutoffIndex
                : cutoffIndex - 1;
        entries.subList(0, removeCount).clear();
    }

    /**
     * Linear scan for the first entry whose b is greater than timeUs, returning the size when none
     * is; the result is meaningful only while entries stay sorted by b.
     */
    public int indexOfFirstAfter(long timeUs) {
        for (int index = 0; index < entries.size(); ++index) {
            if (timeUs < ((l0.a_2) entries.get(index)).b) {
                return index;
            }
        }

        return entries.size();
    }
}
