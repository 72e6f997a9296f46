package app.model;

import java.util.List;

/** One titled section of the global rank page, shown as a grid with the given column count. */
public final class RankSection {
    public final int columns;
    public final String title;
    public final List items;

    public RankSection(int columns, String title, List items) {
        this.columns = columns;
        this.title = title;
        this.items = items;
    }
}
