package app.catalog;

import app.model.SearchItem;

/**
 * One history entry while it is parsed: the item, its label and description, and the watched
 * position, score and flags that SampleTimeline turns into a progress label.
 */
public final class Feed {
    public SearchItem item;
    public String label;
    public String description;
    public double score;
    public int position;
    public int flags;
}
