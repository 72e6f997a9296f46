package app.catalog;

/**
 * The boot config's cover options: a label, whether the feature is enabled, and whether the
 * options are visible at all.
 */
public final class RequestOptions {
    public final String label;
    public final boolean enabled;
    public final boolean visible;

    public RequestOptions(String label, boolean enabled, boolean visible) {
        this.label = label;
        this.enabled = enabled;
        this.visible = visible;
    }
}
