package app.text;

import android.graphics.Canvas;
import android.text.TextPaint;

import app.image.TvUtils;
import app.model.Cue;
import app.render.DanmakuPaint;

public final class TextStateHolder extends TvUtils {
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    public static volatile TextStateHolder instance;
    public Object payload;

    /** The plain stuffer: the cue's text in the configured fill paint, its top at top. */
    @Override
    public final void drawCue(Cue cue, Canvas canvas, float left, float top, boolean fromWorker, DanmakuPaint danmakuPaint) {
        if (cue == null || cue.text == null || cue.text.isEmpty()) {
            return;
        }
        TextPaint fill = danmakuPaint.getPaint(cue, fromWorker);
        danmakuPaint.applyPaintConfig(cue, fill, false);
        canvas.drawText(cue.text, left, top - fill.ascent(), fill);
    }

    @Override
    public final void release() {
        payload = null;
    }

    /** Measures the cue's text with the paint it will be drawn in. */
    @Override
    public final void updateTextPaint(Cue cue, TextPaint textPaint) {
        String text = cue.text == null ? "" : cue.text;
        cue.width = textPaint.measureText(text);
        cue.height = textPaint.getFontSpacing();
    }
}
