package track;

import audio.frame.DataSink;

/**
 * Stand-in for the media engine's caption reader state: the caption outputs that caption data
 * found in video samples is written to.
 */
public final class TrackHolder {
    public final DataSink[] track;

    public TrackHolder(DataSink[] track) {
        this.track = track;
    }
}
