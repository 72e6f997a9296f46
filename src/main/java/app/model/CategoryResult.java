package app.model;

import java.util.List;

/** One loaded page of a category listing: its SearchItems and the paging numbers it came with. */
public final class CategoryResult {
    public final List items;
    public final int page;
    // The page window reads the page size as pageSize, the search and browse loaders as pageCount.
    public final int pageSize;
    public final int pageCount;
    public final int total;

    public CategoryResult(List items, int page, int pageSize, int total) {
        this.items = items;
        this.page = page;
        this.pageSize = this.pageCount = pageSize;
        this.total = total;
    }
}
