package marker;

import app.core.TrackGroup;
import collect.ImmutableList;

/**
 * Stand-in for the media engine's playback callbacks: a speed change reported by the player and
 * the track selections made for one track group.
 */
public interface Marker {
    void setPlaybackSpeed(int reason, long positionMs, long speed);

    ImmutableList createSelection(int type, TrackGroup group, int[] support);
}
