package app.catalog;

/**
 * A boot-config entry parsed by ProtoFieldHandler kind 11; the boot config's two cover slots carry
 * the app update offer that StartupChecker picks and UiActionTask shows.
 */
public final class ChannelEntry {
    public boolean enabled;
    public boolean selected;
    public boolean forced;
    public int priority;
    public String title = "";
    public String version = "";
    public String notes = "";
    public String primaryUrl = "";
    public String fallbackUrl = "";
}
