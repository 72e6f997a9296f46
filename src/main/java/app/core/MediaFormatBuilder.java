package app.core;

/**
 * The values of a CodecFormat while they are set. -1 marks an unset number.
 */
public final class MediaFormatBuilder {
    public String containerMimeType;
    public String sampleMimeType;
    // Set by callers that name the sample MIME type this way; sampleMimeType wins when both are set.
    public String mimeType;
    public int bitrate = -1;
    public int width = -1;
    public int height = -1;
    public float pixelAspectRatio = 1.0f;
    public int channelCount = -1;
    public int encoding = -1;
    // Long.MAX_VALUE: sample times are used as they are.
    public long timestampUs = Long.MAX_VALUE;
}
