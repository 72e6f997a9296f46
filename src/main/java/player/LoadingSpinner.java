package player;

/**
 * The selected video format as the player reports it: MIME type, codecs, size, frame rate, bit
 * depth and dynamic range (1 SDR, 2 HDR10/PQ, 3 HLG, 4 Dolby Vision, 5 other HDR). NONE is the
 * state with no source, EMPTY a source with no selected video track.
 */
public final class LoadingSpinner {
    public static final LoadingSpinner NONE = new LoadingSpinner(null, null, 0, 0, 0f, 0, 0);
    public static final LoadingSpinner EMPTY = new LoadingSpinner(null, null, 0, 0, 0f, 0, 0);

    public final String mimeType;
    public final String codecs;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int bitDepth;
    public final int rangeType;

    public LoadingSpinner(String mimeType, String codecs, int width, int height, float frameRate, int bitDepth, int rangeType) {
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitDepth = bitDepth;
        this.rangeType = rangeType;
    }
}
