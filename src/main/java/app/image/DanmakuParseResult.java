package app.image;

import java.io.Serializable;

/**
 * The MPEG audio frame-header tables that audio.frame.FrameHeader reads: the stream type of each
 * layer, the MPEG-1 sample rates and the bitrates, in bits per second, of bitrate indices 1 to 14.
 */
public final class DanmakuParseResult {
    private DanmakuParseResult() {
    }

    // Layer I, II and III, in that order (FrameHeader indexes it with 3 - layer code).
    public static final Serializable[] LAYER_VALUES = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};

    // Sample-rate indices 0 to 2 for MPEG-1; FrameHeader halves them for MPEG-2 and quarters them
    // for MPEG-2.5.
    public static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    public static final int[] BITRATES_V1_L1 = {32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000, 384000, 416000, 448000};

    public static final int[] BITRATES_V2_L1 = {32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000, 192000, 224000, 256000};

    public static final int[] BITRATES_V1_L2 = {32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000, 384000};

    public static final int[] BITRATES_V1_L3 = {32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000};

    // MPEG-2 and MPEG-2.5 share one table for Layers II and III.
    public static final int[] BITRATES_V2_L2_L3 = {8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000};
}
