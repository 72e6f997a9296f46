package media.sample;

/**
 * Immutable record of one sample's flags, time in microseconds and key-frame marker; the
 * constructor takes the flags first.
 */
public final class SampleInfo {
    public final long timestampUs;
    public final boolean keyFrame;
    public final int flags;

    public SampleInfo(int flags, long timestampUs, boolean keyFrame) {
        this.timestampUs = timestampUs;
        this.keyFrame = keyFrame;
        this.flags = flags;
    }
}
