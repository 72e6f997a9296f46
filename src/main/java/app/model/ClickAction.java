package app.model;

import java.util.List;

/**
 * One ranking card of the global rank page: the rank id its full list is fetched by, its title,
 * and the videos it previews. An id of 0 or less has no list to fetch, so its own items are shown.
 */
public final class ClickAction {
    public final int id;
    public final String title;
    public final List items;

    public ClickAction(int id, String title, List items) {
        this.id = id;
        this.title = title;
        this.items = items;
    }
}
