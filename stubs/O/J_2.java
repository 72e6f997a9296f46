package O;

import n.t_2;

/** Stands in for the media engine's ParsableBitArray: reads bits, most significant first, from a byte array. */
public final class J_2 {
    public byte[] data = new byte[0];
    public int byteOffset;
    public int bitOffset;
    public int byteLimit;

    /** Reads the bytes of array from its position to its limit. */
    public void o(t_2 array) {
        this.data = array.a;
        this.byteOffset = array.b;
        this.bitOffset = 0;
        this.byteLimit = array.c;
    }

    public int bitsLeft() {
        return (byteLimit - byteOffset) * 8 - bitOffset;
    }

    public int readBits(int count) {
        int value = 0;
        for (int n = 0; n < count; n++) {
            int bit = (data[byteOffset] >> (7 - bitOffset)) & 1;
            value = (value << 1) | bit;
            if (++bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
        }
        return value;
    }

    /** Moves to the start of the next byte unless already at one. */
    public void byteAlign() {
        if (bitOffset != 0) {
            bitOffset = 0;
            byteOffset++;
        }
    }
}
