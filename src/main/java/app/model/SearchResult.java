package app.model;

import java.util.List;

/** One page of search results, with the paging numbers the keypad page reads. */
public final class SearchResult {
    public final String keyword;
    public final List<SearchItem> items;
    public final boolean hasKeyword;
    public final int page;
    public final int pageSize;
    public final int total;

    public SearchResult(String keyword, List items, boolean hasKeyword, int page, int pageSize, int total) {
        this.keyword = keyword;
        this.items = items;
        this.hasKeyword = hasKeyword;
        this.page = page;
        this.pageSize = pageSize;
        this.total = total;
    }
}
