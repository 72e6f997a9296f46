package app.danmaku;

import app.player.NavParams;
import app.render.DanmakuPaint;

/** The surface size, text style and caches the danmaku are drawn with. */
public final class DanmakuRenderer {
    public int width;
    public int height;
    public NavParams textCache;
    public final DanmakuPaint paint = new DanmakuPaint();

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Style 0 draws plain text, 1 a shadow of radius values[0], 2 a stroke of width values[0] and
     * 3 a projection offset by values[0]. An unknown style leaves the paint as it was.
     */
    public final void setTextStyle(int style, float[] values) {
        float value = values != null && values.length > 0 ? values[0] : 0.0F;
        switch (style) {
            case 0:
                paint.configHasShadow = false;
                paint.configHasStroke = false;
                paint.configHasProjection = false;
                return;
            case 1:
                paint.configHasShadow = true;
                paint.configHasStroke = false;
                paint.configHasProjection = false;
                paint.shadowRadius = value;
                return;
            case 2:
                paint.configHasShadow = false;
                paint.configHasStroke = true;
                paint.configHasProjection = false;
                paint.strokeWidth = value;
                return;
            case 3:
                paint.configHasShadow = false;
                paint.configHasStroke = false;
                paint.configHasProjection = true;
                paint.projectionOffset = value;
                return;
            default:
        }
    }
}
