package app.model;

import java.util.List;

/** The favorite page: one label per folder ("全部 N" first) and the favorite items. */
public final class FavoriteResult {
    public final List<String> labels;
    public final List<SearchItem> items;

    public FavoriteResult(List<String> labels, List<SearchItem> items) {
        this.labels = labels;
        this.items = items;
    }
}
