package app.render;

import android.graphics.Paint;
import android.text.TextPaint;
import app.model.Cue;
import java.util.HashMap;
import java.util.Map;

/**
 * The paint settings of a DanmakuRenderer. The config* flags are what the settings ask for; the
 * plain flags are copied from them before each draw.
 */
public final class DanmakuPaint {
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // Text size -> measured line height; emptied whenever the typeface or scale changes.
    public final Map<Float, Float> measureCache = new HashMap<>();
    public int margin;
    public int spacing;
    public boolean alphaEnabled;
    public int alpha = 255;
    public boolean scaleEnabled;
    public float scale = 1.0F;
    public float strokeWidth = 3.5F;
    public float shadowRadius = 4.0F;
    public float projectionOffset = 1.0F;
    public boolean configHasShadow;
    public boolean configHasStroke = true;
    public boolean configHasProjection;
    public boolean configAntiAlias = true;
    public boolean hasShadow;
    public boolean hasStroke = true;
    public boolean hasProjection;
    public boolean antiAlias = true;

    /**
     * The paint sized for the cue. A worker thread gets its own copy, because the UI thread may be
     * drawing with the shared one at the same time.
     */
    public final TextPaint getPaint(Cue cue, boolean fromWorker) {
        TextPaint paint = fromWorker ? new TextPaint(textPaint) : textPaint;
        float size = cue.textSize;
        if (scaleEnabled) {
            size *= scale;
        }
        paint.setTextSize(Math.max(1.0F, size));
        paint.setAntiAlias(antiAlias);
        return paint;
    }

    /** Sets the paint up for the stroke pass or the fill pass of the cue. */
    public final void applyPaintConfig(Cue cue, TextPaint paint, boolean stroke) {
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(cue.strokeColor);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(cue.textColor);
            if (hasShadow) {
                paint.setShadowLayer(shadowRadius, 0.0F, 0.0F, cue.strokeColor);
            } else if (hasProjection) {
                paint.setShadowLayer(0.1F, projectionOffset, projectionOffset, cue.strokeColor);
            } else {
                paint.clearShadowLayer();
            }
        }
        if (alphaEnabled) {
            paint.setAlpha(alpha);
        }
        paint.setAntiAlias(antiAlias);
    }

    public final boolean needsStroke(Cue cue) {
        return hasStroke && strokeWidth > 0.0F;
    }
}
