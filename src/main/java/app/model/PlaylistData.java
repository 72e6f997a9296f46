package app.model;

import app.ui.RetryPolicy;

import java.util.List;

/**
 * One title's detail: the item, the sources the player offers (filtered and renamed by the site
 * config), every source the backend sent, the retry policy and the related titles. The player
 * reads the item and the offered sources under several names; each name holds the same object.
 */
public final class PlaylistData {
    public final SearchItem info;
    public final SearchItem item;
    public final SearchItem detail;
    public final SearchItem current;
    public final List<SourceEntry> sources;
    public final List<SourceEntry> items;
    public final List<SourceEntry> episodes;
    // Unfiltered, so danmaku matching still finds a platform source that the config hides.
    public final List<SourceEntry> entries;
    public final RetryPolicy retryPolicy;
    public final List extras;
    public final List<SearchItem> related;

    public PlaylistData(SearchItem info, List sources, List entries, RetryPolicy retryPolicy, List extras) {
        this.info = this.item = this.detail = this.current = info;
        this.sources = this.items = this.episodes = sources;
        this.entries = entries;
        this.retryPolicy = retryPolicy;
        this.extras = extras;
        this.related = extras;
    }
}
