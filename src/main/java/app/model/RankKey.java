package app.model;

/** Which global rank's detail to load. */
public final class RankKey {
    public final int id;

    public RankKey(int id) {
        this.id = id;
    }
}
