package audio.frame;

/**
 * Reads a byte array bit by bit, most significant bit first. Positions given to setPosition are
 * in bits.
 */
public final class BitReader {
    public byte[] data;
    public int byteOffset;
    public int bitOffset;
    public final int byteLimit;

    public BitReader(byte[] data, int limit) {
        this.data = data;
        this.byteLimit = limit;
    }

    public int bitsLeft() {
        return (byteLimit - byteOffset) * 8 - bitOffset;
    }

    public int getBytePosition() {
        // Only valid on a byte boundary, where the bit position divides evenly.
        if (bitOffset != 0) {
            throw new IllegalStateException();
        }
        return byteOffset;
    }

    public void setPosition(int position) {
        byteOffset = position / 8;
        bitOffset = position - byteOffset * 8;
    }

    public void skipBit() {
        if (++bitOffset == 8) {
            bitOffset = 0;
            byteOffset++;
        }
    }

    public void skipBits(int numBits) {
        int numBytes = numBits / 8;
        byteOffset += numBytes;
        bitOffset += numBits - numBytes * 8;
        if (bitOffset > 7) {
            byteOffset++;
            bitOffset -= 8;
        }
    }

    public boolean readBit() {
        boolean bit = (data[byteOffset] & (0x80 >> bitOffset)) != 0;
        skipBit();
        return bit;
    }

    /** Up to 32 bits; 0 bits read as 0. */
    public int readBits(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            value = (value << 1) | ((data[byteOffset] >> (7 - bitOffset)) & 1);
            skipBit();
        }
        return value;
    }

    /** Moves to the start of the next byte unless already on one. */
    public void byteAlign() {
        if (bitOffset != 0) {
            bitOffset = 0;
            byteOffset++;
        }
    }

    /** Must be on a byte boundary. */
    public void readBytes(byte[] buffer, int length) {
        if (bitOffset != 0) {
            throw new IllegalStateException();
        }
        System.arraycopy(data, byteOffset, buffer, 0, length);
        byteOffset += length;
    }

    /** Must be on a byte boundary. */
    public void skipBytes(int length) {
        if (bitOffset != 0) {
            throw new IllegalStateException();
        }
        byteOffset += length;
    }
}
