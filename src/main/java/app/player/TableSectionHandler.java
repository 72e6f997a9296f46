/*
 * Reads one table section of a transport stream and registers a SectionHandler for each elementary
 * stream it lists. parseSection checks the header, reads the program number, the 13-bit PCR PID
 * and the program info length, then walks each stream entry's descriptors to derive a stream type,
 * language and caption entries. The context's factory turns each entry into a handler, and the
 * handler is recorded by PID in the ParserContext's maps. The ParserContext holds the state shared
 * by all readers (handlers, tracked and seen PIDs, payloads, pendingCount, done). Its output is
 * finished once no sections remain pending, or after the first section in mode 2.
 */
package app.player;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import app.catalog.PlaybackLooper;
import audio.frame.BitReader;
import audio.frame.FieldSpec;
import audio.frame.FrameHeader;
import audio.frame.MediaSource;
import audio.frame.StringFieldHandler;
import audio.table.SampleTable;
import util.MathUtil;
import util.PacketBuffer;
import media.util.SectionPayload;
import media.ts.ParsedEntry;
import media.ts.ParserContext;
import media.ts.PayloadContext;
import media.ts.PayloadReader;
import media.ts.SectionHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TableSectionHandler implements PayloadReader {
    /**
     * parseSection casts these to BitReader, SparseArray, SparseIntArray and ParserContext, which
     * are the types the (ParserContext, int) constructor stores.
     */
    public final Object bits;
    public final Object sections;
    public final Object sectionIds;
    public final Object state;
    public final int pid;

    public TableSectionHandler(FrameHeader bits, StringFieldHandler sections, byte[] sectionIds, FieldSpec[] specs, int pid) {
        this.bits = bits;
        this.sections = sections;
        this.sectionIds = sectionIds;
        this.state = specs;
        this.pid = pid;
    }

    @Override
    public void parseSection(PacketBuffer buffer) {
        SparseArray sections = (SparseArray) this.sections;
        SparseIntArray sectionIds = (SparseIntArray) this.sectionIds;
        BitReader bits = (BitReader) this.bits;
        ParserContext ctx = (ParserContext) this.state;
        SparseArray<SectionHandler> outHandlers = ctx.handlers;
        SparseBooleanArray trackedPids = ctx.trackedPids;
        DanmakuParseResult factory = ctx.factory;
        List<SectionPayload> payloads = ctx.payloads;
        int typeMode = ctx.mode;

        // Only sections whose first byte is 2 are parsed; others return before any state changes.
        int headerByte = buffer.readUnsignedByte();

        if (headerByte != 2) {
            return;
        }

        SectionPayload refPayload;
        // Outside modes 1 and 2, and unless exactly one section is pending, a new payload built
        // from the first payload's bytes is appended and used. Otherwise the first payload is
        // shared. The append happens before the flag check below.
        if (typeMode != 1 && typeMode != 2 && ctx.pendingCount != 1) {
            refPayload = new SectionPayload(((SectionPayload) payloads.get(0)).getBytes());
            payloads.add(refPayload);
        } else {
            refPayload = (SectionPayload) payloads.get(0);
        }

        // A section whose next byte has its high bit clear is dropped here.
        if ((buffer.readUnsignedByte() & 0x80) == 0) {
            return;
        }

        buffer.skipBytes(1);
        int programNumber = buffer.readUnsignedShort();
        buffer.skipBytes(3);

        // The two bytes go into the bit reader, the top 3 bits are skipped and the low 13 become
        // the PCR PID. Bytes E1 00 give 0x100, which is 256.
        buffer.readBytes(bits.data, 0, 2);
        bits.setPosition(0);
        bits.skipBits(3);
        ctx.pcrPid = bits.readBits(13);

        // The top 4 bits are skipped and the 12-bit length of the program info is skipped over.
        // Bytes F0 06 skip 6 bytes.
        buffer.readBytes(bits.data, 0, 2);
        bits.setPosition(0);
        bits.skipBits(4);
        int infoLength = bits.readBits(12);
        buffer.skipBytes(infoLength);

        // Mode 2 creates one type-21 handler per context and starts it immediately. Later type-21
        // entries reuse it, and the commit loop does not start it again.
        if (typeMode == 2 && ctx.sharedHandler == null) {
            PlaybackLooper info = new PlaybackLooper(21, null, 0, null, MathUtil.EMPTY_BYTES);
            ctx.sharedHandler = factory.createHandler(21, info);
            if (ctx.sharedHandler != null) {
                ctx.sharedHandler.onPayloadStarted(refPayload, ctx.output, new PayloadContext(programNumber, 21, 8192));
            }
        }

        // The per-section scratch maps are cleared so entries from an earlier section cannot be
        // committed again.
        sections.clear();
        sectionIds.clear();

        // The count is taken once. Each entry subtracts its 5 header bytes plus its info length,
        // and the loop ends when the count reaches 0 or below.
        int remainingData = buffer.bytesLeft();
        while (remainingData > 0) {
            // Five-byte entry header: 8-bit stream type, 3 skipped bits, 13-bit PID, 4 skipped
            // bits, 12-bit info length. Bytes 1B E1 01 F0 00 give type 27, PID 257 and length 0.
            buffer.readBytes(bits.data, 0, 5);
            bits.setPosition(0);
            int streamType = bits.readBits(8);
            bits.skipBits(3);
            int elementaryPid = bits.readBits(13);
            bits.skipBits(4);
            int esInfoLength = bits.readBits(12);
            int posAfterEsInfo = buffer.position + esInfoLength;

            int descriptorStreamType = -1;
            String lang = null;
            int accessibility = 0;
            List<ParsedEntry> captions = null;

            // Walk the descriptors of this stream entry.
            while (buffer.position < posAfterEsInfo) {
                int descId = buffer.readUnsignedByte();
                int descLen = buffer.readUnsignedByte();
                int nextDescOffset = buffer.position + descLen;

                // A descriptor whose length would run past the entry stops the walk; the position
                // is then reset to the entry end.
                if (nextDescOffset > posAfterEsInfo) {
                    break;
                }

                // Id 5 reads a 32-bit value and compares it with four constants.
                if (descId == 5) {
                    long formatIdentifier = buffer.readUnsignedInt();

                    // Values matching none of these constants leave descriptorStreamType unchanged.
                    if (formatIdentifier == 1094921523L) descriptorStreamType = 129;
                    else if (formatIdentifier == 1161904947L) descriptorStreamType = 135;
                    else if (formatIdentifier == 1094921524L) descriptorStreamType = 172;
                    else if (formatIdentifier == 1212503619L) descriptorStreamType = 36;
                } else if (descId == 106) {
                    descriptorStreamType = 129;
                } else if (descId == 122) {
                    descriptorStreamType = 135;
                } else if (descId == 127) {
                    // Id 127 reads an extension byte that selects the type.
                    int extensionId = buffer.readUnsignedByte();

                    if (extensionId == 21) descriptorStreamType = 172;
                    else if (extensionId == 14) descriptorStreamType = 136;
                    else if (extensionId == 33) descriptorStreamType = 139;
                } else if (descId == 123) {
                    descriptorStreamType = 138;
                } else if (descId == 10) {
                    // Id 10 reads a 3-byte language string and the byte after it, which is stored
                    // as accessibility.
                    lang = buffer.readString(3, StandardCharsets.UTF_8).trim();
                    accessibility = buffer.readUnsignedByte();
                } else if (descId == 89) {
                    // Id 89 repeats 8-byte records (a 3-byte language, one skipped byte and 4 raw
                    // bytes), each becoming a ParsedEntry.
                    captions = new ArrayList<>();
                    while (buffer.position < nextDescOffset) {
                        String capLang = buffer.readString(3, StandardCharsets.UTF_8).trim();
                        buffer.readUnsignedByte();
                        byte[] pageBytes = new byte[4];
                        buffer.readBytes(pageBytes, 0, 4);
                        captions.add(new ParsedEntry(capLang, pageBytes));
                    }
                    descriptorStreamType = 89;
                } else if (descId == 111) {
                    descriptorStreamType = 257;
                }

                // Skips whatever the branch left unread, so unknown ids and short reads still land
                // on the next descriptor.
                buffer.skipBytes(nextDescOffset - buffer.position);
            }

            buffer.setPosition(posAfterEsInfo);

            // The handler info carries a copy of the entry's whole descriptor block.
            byte[] extraData = Arrays.copyOfRange(buffer.data, posAfterEsInfo - esInfoLength, posAfterEsInfo);

            PlaybackLooper info = new PlaybackLooper(descriptorStreamType, lang, accessibility, captions, extraData);

            // Stream types 5 and 6 take the descriptor-derived type: type 6 with id 106 gives 129,
            // and with no recognised descriptor it gives -1.
            int typeForFactory = (streamType == 6 || streamType == 5) ? descriptorStreamType : streamType;

            remainingData -= 5 + esInfoLength;

            // Mode 2 keys entries by stream type, giving one handler per type; other modes key
            // them by PID.
            int trackingId = (typeMode == 2) ? typeForFactory : elementaryPid;
            // Keys tracked by an earlier section are skipped, so a repeated section creates no new
            // handlers.
            if (!trackedPids.get(trackingId)) {
                SectionHandler handler;

                if (typeMode == 2 && typeForFactory == 21) {
                    handler = ctx.sharedHandler;
                } else {
                    handler = factory.createHandler(typeForFactory, info);
                }

                // In mode 2, the lowest PID per type wins. The default of 8192 is above any 13-bit
                // PID (at most 8191), so the first entry of a type is always stored. PIDs 300 then
                // 200 of one type keep 200.
                if (typeMode != 2 || elementaryPid < sectionIds.get(trackingId, 8192)) {
                    sectionIds.put(trackingId, elementaryPid);
                    sections.put(trackingId, handler);
                }
            }
        }

        // The commit loop marks each key tracked and its PID seen, starts each non-shared handler
        // with the program number and the key, and maps the PID to the handler. Keys whose factory
        // call gave null are still marked tracked but get no handler.
        int trackCount = sectionIds.size();
        for (int i = 0; i < trackCount; i++) {
            int idx = sectionIds.keyAt(i);
            int pid = sectionIds.valueAt(i);
            trackedPids.put(idx, true);
            ctx.seenPids.put(pid, true);

            SectionHandler handler = (SectionHandler) sections.valueAt(i);
            if (handler != null) {
                if (handler != ctx.sharedHandler) {
                    handler.onPayloadStarted(refPayload, ctx.output, new PayloadContext(programNumber, idx, 8192));
                }
                outHandlers.put(pid, handler);
            }
        }

        // Mode 2 finishes the output once; done keeps later sections from finishing it again.
        if (typeMode == 2) {
            if (!ctx.done) {
                ctx.output.finish();
                ctx.pendingCount = 0;
                ctx.done = true;
            }
        } else {
            // This reader's own PID is removed from the handlers. pendingCount then counts down,
            // or is set straight to 0 in mode 1, and the output finishes when it reaches 0. With 3
            // pending, the third section finishes it.
            outHandlers.remove(this.pid);

            ctx.pendingCount = (typeMode == 1) ? 0 : ctx.pendingCount - 1;
            if (ctx.pendingCount == 0) {
                ctx.output.finish();
                ctx.done = true;
            }
        }
    }

    @Override
    public void onPayloadStarted(SectionPayload payload, MediaSource output, PayloadContext context) {}

    /**
     * Builds the field types parseSection casts to. The 5-byte buffer matches the largest single
     * read, which is the entry header.
     */
    public TableSectionHandler(ParserContext state, int pid) {
        this.state = state;
        this.bits = new BitReader(new byte[5], 5);
        this.sections = new SparseArray<>();
        this.sectionIds = new SparseIntArray();
        this.pid = pid;
    }

    /**
     * Stores the lists, table and parse result in the same Object fields, and uses count, clamped
     * to be non-negative, as pid.
     */
    public TableSectionHandler(ArrayList firstList, ArrayList secondList, SampleTable table, DanmakuParseResult parseResult, int count) {
        this.bits = firstList;
        this.sections = secondList;
        this.sectionIds = table;
        this.state = parseResult;
        this.pid = Math.max(0, count);
    }
}
