package app.media;

import app.core.TrackGroup;

/**
 * One selectable track: its group and index in the group, the renderer type it is for, where it
 * came from and how well the renderer supports it.
 */
public final class TrackSelection {
    public final int rendererType;
    public final TrackGroup group;
    public final int trackIndex;
    public final TrackSource source;
    public final int support;

    public TrackSelection(int rendererType, TrackGroup group, int trackIndex, TrackSource source, int support) {
        this.rendererType = rendererType;
        this.group = group;
        this.trackIndex = trackIndex;
        this.source = source;
        this.support = support;
    }
}
