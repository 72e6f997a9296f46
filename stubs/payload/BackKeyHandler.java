package payload;

/**
 * Stand-in for the media engine's track id generator of a transport stream reader: opening it
 * assigns the next track id.
 */
public final class BackKeyHandler {
    public final int firstTrackId;
    public final int trackIdIncrement;
    public int trackId = -1;
    public boolean opened;

    public BackKeyHandler(int firstTrackId, int trackIdIncrement) {
        this.firstTrackId = firstTrackId;
        this.trackIdIncrement = trackIdIncrement;
    }

    public void open() {
        opened = true;
    }

    // Each call moves to the next track id.
    public void begin() {
        trackId = trackId == -1 ? firstTrackId : trackId + trackIdIncrement;
    }
}
