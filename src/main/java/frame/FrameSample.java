package frame;

/**
 * A decoded frame's sample timestamps; ProtoFieldHandler kind 5 caches samples by their first one.
 */
public final class FrameSample {
    public long[] timestamps = new long[0];

    public FrameSample(long[] timestamps) {
        this.timestamps = timestamps;
    }
}
