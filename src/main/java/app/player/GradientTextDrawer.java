/*
 * Danmaku text renderer. updateTextPaint sets each cue's width and height, either by scaling its
 * GradientStyle's preset metrics to the paint's text size or by measuring the text. drawCue later
 * uses that width as the span of the gradient. Each draw resets the paint flags from the config
 * and draws a border pass when needsStroke is true. The fill then uses either the style's cached
 * LinearGradient, shifted to the cue's left edge, or the cue's text color at the paint's alpha.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import app.image.TvUtils;
import app.layout.LayoutFactory;
import app.model.Cue;
import app.render.DanmakuPaint;

// Renders danmaku text with an optional border pass and an optional horizontal gradient fill
public final class GradientTextDrawer extends TvUtils {

    @Override
    public final void drawCue(Cue cue, Canvas canvas, float left, float top, boolean fromWorker, DanmakuPaint displayPaint) {
        if (cue != null) {
            String cueText = cue.text;
            if (cueText != null) {
                String text = cueText.toString();
                if (!text.isEmpty()) {
                    displayPaint.hasShadow = displayPaint.configHasShadow;
                    displayPaint.hasStroke = displayPaint.configHasStroke;
                    displayPaint.hasProjection = displayPaint.configHasProjection;
                    displayPaint.antiAlias = displayPaint.configAntiAlias;
                    TextPaint fillPaint = displayPaint.getPaint(cue, fromWorker);
                    boolean isStroke = false;
                    displayPaint.applyPaintConfig(cue, fillPaint, false);
                    fillPaint.clearShadowLayer();
                    Typeface typeface = Typeface.DEFAULT;
                    fillPaint.setTypeface(typeface);
                    fillPaint.setFakeBoldText(false);
                    fillPaint.setSubpixelText(true);
                    // mask is the fill paint's alpha after applyPaintConfig; it sets the alpha of
                    // the border, the gradient colors and the plain fill alike.
                    int mask = Math.max(0, Math.min(255, fillPaint.getAlpha()));
                    int[] defaultColors = DanmakuOverlayView.EMPTY_INTS;
                    // ascent() is negative, so e.g. top 10 and ascent -24 give baseline 34,
                    // placing the top of the glyphs at top.
                    float baseline = top - fillPaint.ascent();
                    if (displayPaint.needsStroke(cue)) {
                        TextPaint borderPaint = displayPaint.getPaint(cue, fromWorker);
                        displayPaint.applyPaintConfig(cue, borderPaint, true);
                        borderPaint.clearShadowLayer();
                        borderPaint.setTypeface(typeface);
                        borderPaint.setFakeBoldText(false);
                        borderPaint.setSubpixelText(true);
                        int borderAlpha = Math.max(0, Math.min(255, mask));
                        // Border is black at 80% of the text alpha
                        borderPaint.setColor(Math.round((float) borderAlpha / 255.0F * 204.0F) << 24);
                        canvas.drawText(text, left, baseline, borderPaint);
                    }

                    // Applied again with stroke off before the fill; if getPaint returned the same
                    // paint for the border pass, this restores the fill settings.
                    displayPaint.applyPaintConfig(cue, fillPaint, isStroke);
                    fillPaint.clearShadowLayer();
                    fillPaint.setTypeface(typeface);
                    fillPaint.setFakeBoldText(isStroke);
                    fillPaint.setSubpixelText(true);
                    GradientStyle style = cue.style;
                    if (!LayoutFactory.isActive(style)) {
                        style = null;
                    }
                    // A negative width counts as 0, which skips the gradient.
                    float width = Math.max(0.0F, cue.width);
                    LinearGradient shader = null;
                    if (style != null) {
                        int[] gradColors = style.colors;
                        // A gradient needs at least two colors and a positive width; otherwise the
                        // solid color path is used.
                        if (gradColors.length >= 2 && !(width <= 0.0F)) {
                            // Rebuild the cached gradient only when alpha or width changed
                            if (style.shader == null || style.cachedAlpha != mask || (style.cachedWidth != width)) {
                                int[] shaderColors = new int[gradColors.length];

                                for (int i = 0; i < gradColors.length; ++i) {
                                    // Each color keeps its RGB and takes the text alpha, e.g.
                                    // 0xFF3366 with mask 0x80 becomes 0x80FF3366.
                                    shaderColors[i] = mask << 24 | gradColors[i] & 16777215;
                                }

                                // The gradient spans 0..width in local coordinates, so it can be
                                // moved instead of rebuilt as the cue's left changes.
                                style.shader = new LinearGradient(0.0F, 0.0F, width, 0.0F, shaderColors, null, Shader.TileMode.CLAMP);
                                style.cachedAlpha = mask;
                                style.cachedWidth = width;
                                style.matrix = new Matrix();
                            }

                            // Covers a style whose shader was set while its matrix is still null.
                            if (style.matrix == null) {
                                style.matrix = new Matrix();
                            }

                            // Translating by left lines the gradient up with the text at this
                            // draw's position.
                            style.matrix.setTranslate(left, 0.0F);
                            style.shader.setLocalMatrix(style.matrix);
                            shader = style.shader;
                        }
                    }

                    fillPaint.setShader(shader);
                    // -1 is opaque white, so with a shader set the paint's alpha does not reduce
                    // the gradient's own alpha.
                    int color = -1;
                    if (shader == null) {
                        int alphaBits = mask << 24;
                        // The cue's RGB combined with the text alpha, e.g. textColor 0xFFFFFF00
                        // with mask 0x80 gives 0x80FFFF00.
                        color = cue.textColor & 16777215 | alphaBits;
                    }

                    fillPaint.setColor(color);
                    canvas.drawText(text, left, baseline, fillPaint);
                    // Clearing the shader stops it from reaching later draws made with this paint.
                    fillPaint.setShader(null);
                }
            }
        }
    }

    @Override
    public final void release() {
    }

    // Measures the cue's width and height, scaling the style's preset metrics to the paint's text size when available
    @Override
    public final void updateTextPaint(Cue cue, TextPaint paint) {
        String cueText = cue.text;
        String text;
        if (cueText == null) {
            text = "";
        } else {
            text = cueText.toString();
        }
        // Empty text leaves the cue's width and height as they were.
        if (text.isEmpty()) {
            return;
        }
        GradientStyle style = cue.style;
        if (!LayoutFactory.isActive(style)) {
            style = null;
        }
        if (style != null) {
            float strokeWidth = style.strokeWidth;
            float fontSize = style.fontSize;
            int maxWidth = style.maxWidth;
            // The preset is used only with maxWidth above 0, fontSize at least 0 and strokeWidth
            // above 0. Example: text size 36 and maxWidth 24 give scale 1.5, so fontSize 200 sets
            // the width to 300 and strokeWidth 30 sets the height to 45.
            if (maxWidth > 0 && (fontSize >= 0.0F) && (strokeWidth > 0.0F)) {
                float scale = paint.getTextSize() / (float) maxWidth;
                cue.width = Math.max(0.0F, fontSize * scale);
                cue.height = Math.max(1.0F, strokeWidth * scale);
                return;
            }
        }
        cue.width = paint.measureText(text);
        // Height is at least 1 even for a paint with zero font spacing.
        cue.height = Math.max(1.0F, paint.getFontSpacing());
    }

}
