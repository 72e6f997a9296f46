/*
 * Walks entries of an offset table in step with a run table that says how many items each entry
 * holds. Each advance reads the next offset and, at a run boundary, the run's count and the start
 * of the next run. The constructor must run first to read both counts and check the first run's
 * start; advance then moves the cursor one entry at a time.
 */
package media.sample;

import app.core.ParserException;

import util.PacketBuffer;

import audio.frame.FrameUtils;

public final class ChunkIterator {
    public int chunkSampleCount;
    public final PacketBuffer chunkTable;
    public long offset;
    public int remainingChunks;
    public final int sampleCount;
    public int sampleIndex;
    public final PacketBuffer sizeTable;
    public final boolean useLongOffsets;
    public int nextChunkStart;

    public ChunkIterator(PacketBuffer chunkTable, PacketBuffer sizeTable, boolean useLongOffsets) throws ParserException {
        this.chunkTable = chunkTable;
        this.sizeTable = sizeTable;
        this.useLongOffsets = useLongOffsets;
        // The count sits at byte 12 of each table; the bytes before it are skipped.
        sizeTable.setPosition(12);
        this.sampleCount = sizeTable.readInt();
        chunkTable.setPosition(12);
        this.remainingChunks = chunkTable.readInt();
        FrameUtils.checkArgument("first_chunk must be 1", chunkTable.readSignedInt() == 1);
        // Starting at -1 lets the first advance land on entry 0. That equals nextChunkStart's
        // initial 0, so it reads the first run.
        this.sampleIndex = -1;
    }

    public final boolean advance() {
        int index = this.sampleIndex + 1;
        this.sampleIndex = index;
        if (index == this.sampleCount) {
            return false;
        }
        this.offset = this.useLongOffsets ? this.sizeTable.readLong() : this.sizeTable.readUnsignedInt();
        if (this.sampleIndex == this.nextChunkStart) {
            this.chunkSampleCount = this.chunkTable.readInt();
            this.chunkTable.skipBytes(4);
            int remaining = this.remainingChunks - 1;
            this.remainingChunks = remaining;
            if (remaining > 0) {
                // Run starts are stored 1-based. For example, runs (1, 5) and (3, 2) give count 5
                // at entry 0 and the next start 2, then count 2 at entry 2; nextChunkStart then
                // becomes -1, which no index matches.
                this.nextChunkStart = this.chunkTable.readInt() - 1;
            } else {
                this.nextChunkStart = -1;
            }
        }
        return true;
    }
}
