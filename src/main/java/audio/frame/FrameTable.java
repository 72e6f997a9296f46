package audio.frame;

/**
 * Frame count and the timescale (frames per second) of a stream of equally spaced frames.
 */
public final class FrameTable {
    public final long timescale;
    public final int frameCount;

    public FrameTable(long timescale, int frameCount) {
        this.timescale = timescale;
        this.frameCount = frameCount;
    }
}
