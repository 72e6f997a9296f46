package app.catalog;

/**
 * The boot answer's app settings message (CatalogFieldReader field 37) as ImageLayoutListener
 * reads it; hasCover and hasMuted tell whether those flags were sent at all.
 */
public final class VodDetailResult {
    public boolean hasCover;
    public boolean coverValue;
    public boolean hasMuted;
    public boolean mutedValue;
    public boolean showTitle;
    public boolean autoPlay;
    public boolean loop;
    public boolean hidden;
    public String title = "";
    public String subtitle = "";
    public String link = "";
    public String icon = "";
}
