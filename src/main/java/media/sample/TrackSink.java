package media.sample;

import audio.frame.DataSink;
import audio.frame.TrueHdParser;
import app.core.Track;

/**
 * Groups a track with its requests, output sink and a frame counter. A TrueHdParser exists only
 * when the sample MIME type is "audio/true-hd", and is otherwise null.
 */
public final class TrackSink {
    public final DataSink output;
    public final Requests requests;
    public int frameCount;
    public final Track track;
    public final TrueHdParser trueHdParser;

    public TrackSink(Track track, Requests requests, DataSink writable) {
        this.track = track;
        this.requests = requests;
        this.output = writable;
        this.trueHdParser = "audio/true-hd".equals(track.format.sampleMimeType) ? new TrueHdParser() : null;
    }
}
