package app.ui2;

/**
 * A loading source a SampleSource is called back for: it asks to continue loading or reports that
 * it is prepared (z.ChunkLoader is one).
 */
public interface MediaChunk {
}
