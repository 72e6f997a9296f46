package prefs;

/** Danmaku look: text size, opacity in percent, shown area in percent, outline. */
public final class DanmakuStyle {
    public final int textSize;
    public final int opacity;
    public final int areaPercent;
    public final boolean stroke;

    public DanmakuStyle(int textSize, int opacity, int areaPercent, boolean stroke) {
        this.textSize = textSize;
        this.opacity = opacity;
        this.areaPercent = areaPercent;
        this.stroke = stroke;
    }
}
