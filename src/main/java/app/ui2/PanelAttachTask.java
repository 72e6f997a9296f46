package app.ui2;

import app.core.Track;

/**
 * The tracks a prepared source exposes, in the order its loaders produced them; length is their
 * count.
 */
public final class PanelAttachTask {
    public final Track[] tracks;
    public final int length;

    public PanelAttachTask(Track... tracks) {
        this.tracks = tracks;
        this.length = tracks.length;
    }

    public Track get(int index) {
        return tracks[index];
    }
}
