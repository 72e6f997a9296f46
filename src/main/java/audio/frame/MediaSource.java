package audio.frame;

/**
 * Receives the tracks an extractor finds.
 */
public interface MediaSource {
    /** Returns the sink for the track with this id, creating it on first request. */
    DataSink createTrack(int id, int type);

    /** Called once every track has been created. */
    void finish();
}
