package playback;

import app.core.TrackGroup;

/**
 * Stand-in for the media engine's description of the tracks now playing.
 */
public final class TrackInfo {
    public final TrackGroup[] groups;

    public TrackInfo(TrackGroup[] groups) {
        this.groups = groups;
    }
}
