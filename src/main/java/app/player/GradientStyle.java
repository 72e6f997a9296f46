/*
 * Style data for one gradient danmaku: gradient colors, with an empty array for null, plus
 * duration, line count and preset metrics. GradientTextDrawer scales those metrics to size the
 * text. The style also carries a mutable cache of shader, matrix, alpha and width, which
 * GradientTextDrawer rebuilds when the alpha or width it draws with differs from the cached
 * values.
 */
package app.player;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import java.util.Collections;
import java.util.List;

public final class GradientStyle {
    public final int[] colors;
    public final int colorCount;
    public final long duration;
    public final int lineCount;
    public final int maxWidth;
    public final float fontSize;
    public final float strokeWidth;
    /**
     * Duration is clamped to at least 0 and maxWidth to at least 0; lineCount, fontSize and
     * strokeWidth are stored as given.
     */
    public final VolatileLong timer;
    /**
     * The -1 values differ from any clamped alpha of 0..255 and from any width above 0, so the
     * first gradient draw always builds the shader.
     */
    public int cachedAlpha = -1;
    public float cachedWidth = -1.0F;
    public LinearGradient shader;
    public Matrix matrix;

    public GradientStyle(List items, int[] colors, int colorCount, long duration, int lineCount, int maxWidth, float fontSize, float strokeWidth, VolatileLong timer) {
        List list = items;
        if (items == null) {
            list = Collections.EMPTY_LIST;
        }

        this.colors = colors == null ? DanmakuOverlayView.EMPTY_INTS : colors;
        this.colorCount = colorCount;
        this.duration = Math.max(0L, duration);
        this.lineCount = lineCount;
        this.maxWidth = Math.max(0, maxWidth);
        this.fontSize = fontSize;
        this.strokeWidth = strokeWidth;
        this.timer = timer;
    }
}
