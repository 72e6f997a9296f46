package processing;

/** Stand-in for the media engine's audio format value; DEFAULT means not set. */
public final class ParamValue {
    public static final ParamValue DEFAULT = new ParamValue(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public ParamValue(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }
}
