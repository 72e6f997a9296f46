package z;

import app.ui2.MediaChunk;
import app.ui2.PanelAttachTask;
import util.Assertions;

/**
 * Stands in for one child media period of the engine's merging period: trackGroups is set once it
 * is prepared.
 */
public final class ChunkHolder implements MediaChunk {
    public PanelAttachTask trackGroups;

    /** Reading the track groups before the child is prepared is a programming error. */
    public void checkPrepared() {
        Assertions.checkState(trackGroups != null);
    }
}
