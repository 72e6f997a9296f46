package audio.frame;

/**
 * Stand-in for the media engine's default extractor input: a data source read from a start
 * position up to a length, with the read position and the peek buffer's offset.
 */
public final class PositionInput {
    public final Object dataSource;
    public long position;
    public final long length;
    public int bufferOffset;

    public PositionInput(Object dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.length = length;
    }
}
