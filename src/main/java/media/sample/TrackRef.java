package media.sample;

/**
 * The sample description a fragment's samples refer to; id indexes the track's encryption boxes.
 */
public final class TrackRef {
    public final int id;

    public TrackRef(int id) {
        this.id = id;
    }
}
