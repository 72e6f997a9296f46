package app.model;

import java.util.List;

/** The rank page: its tab titles and the ranked items. */
public final class RankResult {
    public final List entries;
    public final List items;

    public RankResult(List entries, List items) {
        this.entries = entries;
        this.items = items;
    }
}
