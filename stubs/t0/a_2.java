package t0;

import android.graphics.Rect;

import O.J_2;

import java.util.Arrays;

/**
 * Stands in for the media engine's VobSub cue builder: the four colours of the current packet (a),
 * whether the frame size is known (b) and the colours set (c), the idx palette (d), the frame
 * width and height (e, f), the subtitle area (g) and the offsets of the two interlaced pixel
 * fields (h, i).
 */
public final class a_2 {
    public final int[] a = new int[4];
    public boolean b;
    public boolean c;
    public int[] d;
    public int e;
    public int f;
    public Rect g;
    public int h = -1;
    public int i = -1;

    /** The opaque palette colour at index; an index outside the palette takes entry 0. */
    public static int a(int index, int[] palette) {
        int rgb = index >= 0 && index < palette.length ? palette[index] : palette[0];
        return 0xFF000000 | rgb;
    }

    /** color with its alpha set from a 4-bit value (0 clear, 15 opaque). */
    public static int c(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xf) * 17 << 24);
    }

    /**
     * Decodes one run-length coded field into pixels: every other row of bounds, starting at row 0
     * for the even field. A code is 1 to 4 nibbles (more nibbles while the value is below 0x4,
     * 0x10, 0x40); its low 2 bits pick a colour and the rest give the run length, 0 meaning to the
     * end of the row. Each row starts on a byte boundary.
     */
    public void b(J_2 bits, boolean evenField, Rect bounds, int[] pixels) {
        int width = bounds.width();
        int height = bounds.height();
        int y = evenField ? 0 : 1;
        int x = 0;
        while (y < height) {
            int code = 0;
            for (int threshold = 1; code < threshold && threshold <= 0x40; threshold <<= 2) {
                if (bits.bitsLeft() < 4) return;
                code = (code << 4) | bits.readBits(4);
            }
            int run = code >> 2;
            int end = run == 0 ? width : Math.min(width, x + run);
            Arrays.fill(pixels, y * width + x, y * width + end, a[code & 3]);
            x = end;
            if (x >= width) {
                x = 0;
                y += 2;
                bits.byteAlign();
            }
        }
    }
}
