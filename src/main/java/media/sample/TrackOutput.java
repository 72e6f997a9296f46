package media.sample;

import audio.frame.DataSink;

/**
 * The caption outputs of a track that carries captions in its samples.
 */
public final class TrackOutput {
    public final DataSink[] sink;

    public TrackOutput(DataSink[] sink) {
        this.sink = sink;
    }
}
