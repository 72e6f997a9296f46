package text;

/**
 * Stand-in for the media engine's ruby span of subtitle text: the annotation text and where it
 * sits relative to the spanned text (span type 1 in app.ui.MediaHelper's cue bundles).
 */
public final class FontSpan {
    public static final String KEY_TEXT = "text";
    public static final String KEY_POSITION = "position";

    public final String text;
    public final int position;

    public FontSpan(String text, int position) {
        this.text = text;
        this.position = position;
    }
}
