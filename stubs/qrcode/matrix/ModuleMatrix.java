package qrcode.matrix;

import com.google.zxing.common.BitMatrix;

/*
 * Stands in for the barcode library's module matrix under the name the login panel reads; it reads
 * through to ZXing's BitMatrix, already scaled to the requested pixel size.
 */
public final class ModuleMatrix {
    public final BitMatrix bits;

    public ModuleMatrix(BitMatrix bits) {
        this.bits = bits;
    }

    /** True where the pixel at x, y is a dark module. */
    public boolean isSet(int x, int y) {
        return bits.get(x, y);
    }
}
