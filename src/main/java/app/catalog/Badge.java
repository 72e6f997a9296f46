package app.catalog;

/**
 * One favorite folder entry of the folder list; SampleTimeline type 5 collects them.
 */
public final class Badge {
    public String text;
    public String name = "";
    public int count;
}
