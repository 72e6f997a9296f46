package app.model;

/**
 * One home channel of the boot config's sort options: its id, its name (the top tab's text) and
 * whether it is the live channel. ActionClickListener reads the name as title.
 */
public final class CategoryEntry {
    public final int id;
    public final String name;
    public final String title;
    public final boolean live;

    public CategoryEntry(int id, String name, boolean live) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.live = live;
    }
}
