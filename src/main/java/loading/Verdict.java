package loading;

/**
 * A load-error policy's answer: what to exclude (type 1 a location, type 2 a track) and for how
 * long.
 */
public final class Verdict {
    public final int type;
    public final long durationMs;

    public Verdict(int type, long durationMs) {
        this.type = type;
        this.durationMs = durationMs;
    }
}
