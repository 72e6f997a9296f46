package text;

/**
 * Stand-in for the media engine's text emphasis span of subtitle text: the mark's shape, its fill
 * and its position (span type 2 in app.ui.MediaHelper's cue bundles).
 */
public final class ColorSpan {
    public static final String KEY_SHAPE = "shape";
    public static final String KEY_FILL = "fill";
    public static final String KEY_POSITION = "position";

    public final int shape;
    public final int fill;
    public final int position;

    public ColorSpan(int shape, int fill, int position) {
        this.shape = shape;
        this.fill = fill;
        this.position = position;
    }
}
