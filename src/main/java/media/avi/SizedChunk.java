package media.avi;

/**
 * Describes a RIFF 'avih' chunk.
 */
public final class SizedChunk implements TypedChunk {

    /** The FourCC for {@link SizedChunk}: 'avih'. */
    private static final int TYPE = 0x68697661;

    public final int size;
    public final int flags;
    /**
     * Fields are stored as given. typeId always reports 'avih', whatever the tag holds.
     */
    public final int tag;

    public SizedChunk(int tag, int size, int flags) {
        this.tag = tag;
        this.size = size;
        this.flags = flags;
    }

    @Override
    public int typeId() {
        return TYPE;
    }
}
