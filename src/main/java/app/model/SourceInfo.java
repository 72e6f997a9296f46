package app.model;

import java.util.List;

/** The home feed: the hero item, the module rows and the hot items. */
public final class SourceInfo {
    public final SearchItem primary;
    public final List modules;
    public final List<SearchItem> items;
    /** The sort option (channel) this feed belongs to and its title; BackKeyHandler reuses the boot config's feed when they match the page. */
    public int id;
    public String title = "";

    public SourceInfo(SearchItem primary, List modules, List items) {
        this.primary = primary;
        this.modules = modules;
        this.items = items;
    }
}
