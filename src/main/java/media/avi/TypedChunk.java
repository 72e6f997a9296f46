package media.avi;

/**
 * Describes a RIFF chunk that has a type.
 */
public interface TypedChunk {

    /**
     * Returns the chunk type.
     */
    int typeId();
}
