package app.playback;

/**
 * Times frame releases against the display: the position reached, the anchor the position was
 * taken at, the next release time, and the scaling mode the surface uses.
 */
public final class PlaybackTimer {
    public long positionUs;
    public long anchorUs = -1L;
    public long nextUs = -1L;
    public int scalingMode;

    /** Starts timing afresh, as after a surface or mode change; a forced refresh drops the anchor. */
    public void refresh(boolean force) {
        if (force) {
            this.anchorUs = -1L;
            this.nextUs = -1L;
        }
    }
}
