package z;

import app.ui2.MediaChunk;
import app.ui2.PanelAttachTask;
import app.ui2.SampleSource;

/**
 * Stands in for the media engine's merging media period: its children, how many of them are still
 * preparing, the track groups of all of them once they are, and the callback told about it.
 */
public final class ChunkLoader implements MediaChunk {
    public final ChunkHolder[] loaders;
    public final SampleSource callback;
    public int pendingCount;
    public PanelAttachTask trackGroups;

    public ChunkLoader(SampleSource callback, ChunkHolder... loaders) {
        this.callback = callback;
        this.loaders = loaders;
        this.pendingCount = loaders.length;
    }
}
