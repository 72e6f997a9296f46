package text;

import android.graphics.Bitmap;
import android.text.Layout;

/** Stand-in for the media engine's subtitle cue: its text or bitmap and its layout values. */
public final class TextCue {
    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    public final Layout.Alignment multiRowAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineAnchor;
    public final int backgroundColor;
    public final float textSize;
    public final int textColor;
    public final int edgeColor;
    public final float lineHeight;
    public final float position;
    public final float size;
    public final boolean isVertical;
    public final int lineType;
    public final int positionAnchor;
    public final float linePosition;
    public final int windowAnchor;

    public TextCue(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap, float line, int lineAnchor, int backgroundColor, float textSize, int textColor, int edgeColor, float lineHeight, float position, float size, boolean isVertical, int lineType, int positionAnchor, float linePosition, int windowAnchor) {
        this.text = text;
        this.textAlignment = textAlignment;
        this.multiRowAlignment = multiRowAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineAnchor = lineAnchor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.textColor = textColor;
        this.edgeColor = edgeColor;
        this.lineHeight = lineHeight;
        this.position = position;
        this.size = size;
        this.isVertical = isVertical;
        this.lineType = lineType;
        this.positionAnchor = positionAnchor;
        this.linePosition = linePosition;
        this.windowAnchor = windowAnchor;
    }
}
