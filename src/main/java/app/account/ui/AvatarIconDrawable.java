/*
 * Draws one of two line icons in a single colour: a padlock when style is 2, and a person for any
 * other style. Every coordinate is a fraction of the largest square centred in the bounds, so the
 * icon keeps its proportions in bounds that are not square. Alpha and the colour filter are
 * applied to the shared paint.
 */
package app.account.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class AvatarIconDrawable extends Drawable {
    public final int style;
    public final int color;
    /**
     * Stroke mode and round caps and joins are set once in the constructor. draw changes only the
     * colour and the width.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarIconDrawable(int style, int color) {
        this.style = style;
        this.color = color;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        // For example, 100 by 60 bounds give size 60, a left shift of 20 and a top shift of 0.
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.left + (bounds.width() - size) / 2.0f;
        float top = bounds.top + (bounds.height() - size) / 2.0f;
        paint.setColor(this.color);
        // The stroke is 9% of the size but never below 2 px. Size 60 gives 5.4, and size 16 gives
        // 2.
        paint.setStrokeWidth(Math.max(2.0f, size * 0.09f));
        // Only 2 selects the padlock. Every other value, including 0 and negatives, draws the
        // person.
        if (this.style == 2) {
            // Padlock: shackle arc above a rounded body.
            canvas.drawArc(new RectF(
                    left + size * 0.26f,
                    top + size * 0.12f,
                    left + size * 0.74f,
                    top + size * 0.62f
            ), 200.0f, 140.0f, false, this.paint);
            // The body's corner radius is 10% of the size. The shackle's 200 to 340 degree sweep
            // uses Android's clockwise angles in y-down space, so it traces the top of its oval.
            canvas.drawRoundRect(new RectF(
                    left + size * 0.18f,
                    top + size * 0.46f,
                    left + size * 0.82f,
                    top + size * 0.94f
            ), size * 0.10f, size * 0.10f, this.paint);
            // This return keeps the person shapes from being drawn over the padlock.
            return;
        }
        // Person: head, shoulders and a base line.
        canvas.drawCircle(
                left + size * 0.50f,
                top + size * 0.28f,
                size * 0.14f,
                this.paint
        );
        // The shoulders sweep from 202 to 338 degrees, the top of an oval that sits below the
        // head. The base line at 82% of the height joins them.
        canvas.drawArc(new RectF(
                left + size * 0.22f,
                top + size * 0.52f,
                left + size * 0.78f,
                top + size * 0.92f
        ), 202.0f, 136.0f, false, this.paint);
        canvas.drawLine(
                left + size * 0.28f,
                top + size * 0.82f,
                left + size * 0.72f,
                top + size * 0.82f,
                this.paint
        );
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        // Reported as translucent because the strokes cover only part of the bounds and the alpha
        // can change.
        return PixelFormat.TRANSLUCENT;
    }
}
