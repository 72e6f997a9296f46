package app.catalog;

/** One episode entry while ProtoFieldHandler kind 18 reads it. */
public final class Item {
    public int duration;
    public int index;
    public int width;
    public int height;
    public String title = "";
    public String subtitle = "";
    public String imageUrl = "";
}
