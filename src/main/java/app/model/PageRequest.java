package app.model;

import java.util.List;

/** The next page of a home module row: the module, the page last loaded, its size and the items held so far. */
public final class PageRequest {
    public final int moduleId;
    public final int page;
    public final int pageSize;
    public final List items;

    public PageRequest(int moduleId, int page, int pageSize, List items) {
        this.moduleId = moduleId;
        this.page = page;
        this.pageSize = pageSize;
        this.items = items;
    }
}
