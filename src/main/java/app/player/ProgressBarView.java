/*
 * Custom view that draws a horizontal media progress bar: a rounded track, a buffered segment, a
 * played segment and a round thumb at the play position. Callers set the public progress,
 * bufferedProgress, maxProgress and highlighted fields. onDraw reads them on each draw and clamps
 * both positions to maxProgress.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import ui.ViewUtils;

public final class ProgressBarView extends View {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; this one Paint is reused and recoloured before each shape.
     */
    public final Paint paint = new Paint(1);
    public long progress;
    public long maxProgress;
    public long bufferedProgress;
    public boolean highlighted;

    public ProgressBarView(Context context) {
        super(context);
        setFocusable(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn until layout has given the view a size.
        if (w <= 0 || h <= 0) return;

        float barH = ViewUtils.scaleToScreenWidth(getContext(), 8.0f);
        float pad = ViewUtils.scaleToScreenWidth(getContext(), 12.0f);
        float centerY = h / 2.0f;
        float right = w - pad;
        float barW = Math.max(0.0f, right - pad);
        RectF bg = new RectF(pad, centerY - (barH / 2), right, centerY + (barH / 2));

        Paint p = this.paint;
        p.setColor(0x66ffffff);
        canvas.drawRoundRect(bg, barH / 2, barH / 2, p);

        // With maxProgress zero or negative only the track is drawn, which avoids dividing by
        // zero.
        if (this.maxProgress > 0) {
            float bufRight = pad + (Math.min(this.bufferedProgress, this.maxProgress) * barW / this.maxProgress);
            p.setColor(0x99ffffff);
            canvas.drawRoundRect(new RectF(pad, bg.top, bufRight, bg.bottom), barH / 2, barH / 2, p);

            // Example: pad 12, barW 400 and progress 30 of 120 give progRight = 12 + 30 × 400 /
            // 120 = 112.
            float progRight = pad + (Math.min(this.progress, this.maxProgress) * barW / this.maxProgress);
            p.setColor(0xff27b0ff);
            canvas.drawRoundRect(new RectF(pad, bg.top, progRight, bg.bottom), barH / 2, barH / 2, p);

            p.setColor(this.highlighted ? 0xffff3045 : 0xffffffff);
            // The thumb radius reuses pad, so at either end of the bar the circle still fits
            // inside the view.
            canvas.drawCircle(progRight, centerY, pad, p);
        }
    }
}
