package g0;

import audio.frame.VodDataSource;

/**
 * Stands in for the media engine's Matroska VarintReader: reads one EBML variable-length integer
 * and remembers its length in bytes.
 */
public final class BlockReader {
    public int length;

    /**
     * The length is one more than the count of leading zero bits of the first byte. With
     * removeLengthMask the marker bit is cleared from the value. Returns -1 when the input is at its
     * end and allowEndOfInput is set, and -2 when the length exceeds maxLength.
     */
    public long readVint(VodDataSource input, boolean allowEndOfInput, boolean removeLengthMask, int maxLength) {
        if (allowEndOfInput && input.position >= input.data.length) {
            return -1L;
        }
        byte[] first = new byte[1];
        input.readFully(first, 0, 1);
        int firstByte = first[0] & 255;
        int size = 0;
        for (int i = 0; i < 8; i++) {
            if ((firstByte & (1 << (7 - i))) != 0) {
                size = i + 1;
                break;
            }
        }
        if (size == 0 || size > maxLength) {
            return -2L;
        }
        long value = removeLengthMask ? firstByte & ~(1 << (8 - size)) & 255 : firstByte;
        if (size > 1) {
            byte[] rest = new byte[size - 1];
            input.readFully(rest, 0, size - 1);
            for (byte b : rest) {
                value = value << 8 | (b & 255);
            }
        }
        length = size;
        return value;
    }
}
