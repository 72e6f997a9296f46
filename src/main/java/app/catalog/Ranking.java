package app.catalog;

/** The style of a home module id: its item limit, label and whether it is marked important. */
public final class Ranking {
    public final int limit;
    public final String label;
    public final boolean important;

    public Ranking(int limit, String label, boolean important) {
        this.limit = limit;
        this.label = label;
        this.important = important;
    }
}
