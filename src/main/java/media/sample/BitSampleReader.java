package media.sample;

import util.PacketBuffer;

import java.util.NoSuchElementException;

public final class BitSampleReader implements SampleSizeProvider {

    // Either a PacketBuffer (sample size reader) or a long[] (queue storage).
    public Object source;
    public int readCount;
    public int readIndex;
    public int fieldSize;
    public int remainder;
    // As a queue: the index of the last value written, and the capacity less one.
    public int bitsPerValue;
    public int mask;

    /**
     * Reads one field of fieldSize bits. Sizes 8 and 16 are read directly; any other size reads
     * 4-bit fields, two per byte with the high nibble first. For example, byte 0xA7 yields 10,
     * then 7.
     */
    @Override
    public final int getCount() {
        PacketBuffer packetBuffer = (PacketBuffer) this.source;
        int bits = this.fieldSize;
        if (bits == 8) {
            return packetBuffer.readUnsignedByte();
        }
        if (bits == 16) {
            return packetBuffer.readUnsignedShort();
        }
        int count = this.readCount;
        this.readCount = count + 1;
        if (count % 2 == 0) {
            this.remainder = packetBuffer.readUnsignedByte();
            return (this.remainder & 240) >> 4;
        }
        return this.remainder & 15;
    }

    @Override
    public final int getFlags() {
        return this.readIndex;
    }

    @Override
    public final int getSize() {
        return -1;
    }

    /**
     * In queue use, readCount is the element count and readIndex is the head. Reading from an
     * empty queue throws.
     */
    public final long readLong() {
        int count = this.readCount;
        if (count == 0) {
            throw new NoSuchElementException();
        }
        long[] values = (long[]) this.source;
        int index = this.readIndex;
        long value = values[index];
        // mask holds the index mask of the ring buffer here
        this.readIndex = this.mask & (index + 1);
        this.readCount = count - 1;
        return value;
    }
}
