package app.core;

import android.media.MediaFormat;

/**
 * Maps the ISO/IEC 23091-2 colour codes a container stores to the platform's MediaFormat colour
 * constants; -1 means the code has no mapping.
 */
public final class ColorMapping {
    private ColorMapping() {
    }

    /** Colour primaries: 1 is BT.709, 4 to 7 are the BT.601 variants, 9 is BT.2020. */
    public static int colorSpaceFromIso(int isoColorPrimaries) {
        switch (isoColorPrimaries) {
            case 1:
                return MediaFormat.COLOR_STANDARD_BT709;
            case 4:
            case 5:
            case 6:
            case 7:
                return MediaFormat.COLOR_STANDARD_BT601_PAL;
            case 9:
                return MediaFormat.COLOR_STANDARD_BT2020;
            default:
                return -1;
        }
    }

    /** Transfer characteristics: 1, 6 and 7 are SDR video, 8 linear, 16 is PQ and 18 HLG. */
    public static int transferFromIso(int isoTransferCharacteristics) {
        switch (isoTransferCharacteristics) {
            case 1:
            case 6:
            case 7:
                return MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
            case 8:
                return MediaFormat.COLOR_TRANSFER_LINEAR;
            case 16:
                return MediaFormat.COLOR_TRANSFER_ST2084;
            case 18:
                return MediaFormat.COLOR_TRANSFER_HLG;
            default:
                return -1;
        }
    }
}
