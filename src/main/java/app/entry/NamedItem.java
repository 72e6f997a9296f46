package app.entry;

/** An entry known by its name (the frame or tag id it was read under). */
public abstract class NamedItem {
    public final String name;

    public NamedItem(String name) {
        this.name = name;
    }
}
