package k;

/** Stand-in for the media engine's color info: c the transfer, d the HDR static info, e the bit depth (-1 unknown). */
public final class f_2 {
    public final int c;
    public final byte[] d;
    public final int e;

    public f_2(int colorTransfer, byte[] hdrStaticInfo, int bitDepth) {
        this.c = colorTransfer;
        this.d = hdrStaticInfo;
        this.e = bitDepth;
    }
}
