/*
 * Expands a nibble-coded run-length bitstream into 32-bit colours through a four-entry palette. It
 * writes one interlaced field, every other row, into a flat width×height array. The static helpers
 * pick a table colour, falling back to entry 0, and swap a colour's alpha for one scaled from 4
 * bits.
 */
package graphics;

import audio.frame.BitReader;

import android.graphics.Rect;

import java.util.Arrays;

public final class PaletteRowDecoder {
    public final int[] palette = new int[4];

    public boolean transparent;

    public Rect clipRect;

    public int sampleWidth;

    public int lastCode = -1;

    public int sampleHeight;

    public int[] colorTable;

    public boolean interlaced;

    public int lastIndex = -1;

    public static int safeGet(int index, int[] colorTable) {
        return (index < 0 || index >= colorTable.length) ? colorTable[0] : colorTable[index];
    }

    public static int withAlpha(int color, int alpha) {
        // Scales a 4-bit alpha to 8 bits: 15*17 = 255, 8*17 = 136; the colour's own alpha byte is
        // dropped.
        return (color & 0xffffff) | (alpha * 17 << 24);
    }

    public final void decodeRows(BitReader reader, boolean sampleEveryOtherScanline, Rect rect, int[] outRow) {
        int rectWidth = rect.width();
        int rectHeight = rect.height();
        // The flag picks the starting row, 0 or 1. Rows then advance by 2, so one call fills a
        // single field, leaving the other rows of outRow untouched.
        int row = sampleEveryOtherScanline ? 0 : 1;
        int outIndex = row * rectWidth;

        while (true) {
            int x = 0;
            do {
                int codeValue = 0;
                int paletteIdx;
                int threshold = 1;

                int runLength;
                // 逐个半字节读取游程码，直到码值不小于当前阈值
                while(true) {
                    // Codes grow one nibble at a time, up to four nibbles, and stop once the value
                    // reaches 4, 16 or 64 after one, two or three nibbles. For example, nibbles 1
                    // and 6 give 0x16 = 22: palette index 2, run 5. If the stream runs out
                    // mid-code, the method returns with the row unfinished.
                    if (codeValue < threshold && threshold <= 64) {
                        if (reader.bitsLeft() < 4) {
                            return;
                        }

                        codeValue = codeValue << 4 | reader.readBits(4);
                        threshold <<= 2;
                        continue;
                    }

                    paletteIdx = codeValue & 3;
                    // A run field of 0 means fill to the end of the row; the min below also clips
                    // longer runs there.
                    runLength = codeValue < (1 << 2) ? rectWidth : codeValue >> 2;
                    break;
                }

                runLength = Math.min(runLength, rectWidth - x);
                if (runLength > 0) {
                    int paletteColor = this.palette[paletteIdx];
                    Arrays.fill(outRow, outIndex, outIndex + runLength, paletteColor);
                    outIndex += runLength;
                    x += runLength;
                }
            } while (x < rectWidth);

            row += 2;
            if (row >= rectHeight) {
                break;
            }

            outIndex = row * rectWidth;
            reader.byteAlign();
        }

    }

}
