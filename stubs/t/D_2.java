package t;

/**
 * Stand-in for the media engine's playback info update: a the new info (null: keep the player's
 * own), b the operations it acknowledges, d the state a buffering player moves to (0: none),
 * error the playback error that stops the player; source, when set, the source the update is
 * about, dropped once the player plays another; durationUs the length the read found (unset:
 * unknown).
 */
public final class D_2 {
    public final X_2 a;
    public int b;
    public int d;
    public app.core.F error;
    public G.a_2 source;
    public long durationUs = y_2.TIME_UNSET;

    public D_2(X_2 info) {
        this.a = info;
    }

    public void c(int operationAcks) {
        b += operationAcks;
    }
}
