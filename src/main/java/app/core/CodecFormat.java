package app.core;

/**
 * The format of one media stream: MIME types, bitrate, video size and audio layout. -1 marks an
 * unknown number. Immutable: toBuilder gives a builder for a changed copy.
 */
public final class CodecFormat {
    public final String containerMimeType;
    // The sample MIME type; callers read it under either name.
    public final String mimeType;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float pixelAspectRatio;
    public final int channelCount;
    public final int encoding;
    // The offset added to sample times; Long.MAX_VALUE when sample times are used as they are.
    public final long timestampUs;

    public CodecFormat(MediaFormatBuilder builder) {
        this.containerMimeType = builder.containerMimeType;
        this.mimeType = builder.sampleMimeType != null ? builder.sampleMimeType : builder.mimeType;
        this.sampleMimeType = this.mimeType;
        this.bitrate = builder.bitrate;
        this.width = builder.width;
        this.height = builder.height;
        this.pixelAspectRatio = builder.pixelAspectRatio;
        this.channelCount = builder.channelCount;
        this.encoding = builder.encoding;
        this.timestampUs = builder.timestampUs;
    }

    public MediaFormatBuilder toBuilder() {
        MediaFormatBuilder builder = new MediaFormatBuilder();
        builder.containerMimeType = containerMimeType;
        builder.sampleMimeType = mimeType;
        builder.bitrate = bitrate;
        builder.width = width;
        builder.height = height;
        builder.pixelAspectRatio = pixelAspectRatio;
        builder.channelCount = channelCount;
        builder.encoding = encoding;
        builder.timestampUs = timestampUs;
        return builder;
    }
}
