package text;

/**
 * Stand-in for the media engine's subtitle span that carries one string for its range, such as a
 * voice or a link (span type 4 in app.ui.MediaHelper's cue bundles).
 */
public final class UrlSpan {
    public static final String KEY_URL = "url";

    public final String url;

    public UrlSpan(String url) {
        this.url = url;
    }
}
