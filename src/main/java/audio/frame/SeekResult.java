package audio.frame;

/**
 * The seek points at or before and after a wanted time; both are the same point when the time
 * falls on one exactly.
 */
public final class SeekResult {
    public final SeekPoint first;
    public final SeekPoint second;

    public SeekResult(SeekPoint first, SeekPoint second) {
        this.first = first;
        this.second = second;
    }
}
