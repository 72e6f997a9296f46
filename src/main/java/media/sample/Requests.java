package media.sample;

import app.core.Track;

/**
 * The samples of one track in a non-fragmented file: the track and each sample's flags.
 */
public final class Requests {
    public final Track track;
    public final int[] flags;

    public Requests(Track track, int[] flags) {
        this.track = track;
        this.flags = flags;
    }
}
