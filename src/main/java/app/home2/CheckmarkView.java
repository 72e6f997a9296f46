/*
 * The figure is sized from half the view's smaller side, so it stays centered and proportional at
 * any size.
 */
package app.home2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.peldevia.tvbox.MainActivity;

/** Draws a white person silhouette: a head circle above a body oval. */
public final class CheckmarkView extends View {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle and oval edges.
     */
    public final Paint circlePaint = new Paint(1);

    public CheckmarkView(MainActivity context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width = (float) this.getWidth();
        final float height = (float) this.getHeight();
        // Example: a 200x100 view gives radius 50, a head of radius 12 centered 9px above the
        // middle, and a body 42px wide from 1px to 28px below the middle.
        final float radius = Math.min(width, height) / 2.0F;
        final float centerX = width / 2.0F;
        final float centerY = height / 2.0F;
        final Paint paint = this.circlePaint;
        paint.setStyle(Paint.Style.FILL);
        // -1 is the ARGB value 0xFFFFFFFF, opaque white.
        paint.setColor(-1);
        canvas.drawCircle(centerX, centerY - radius * 0.18F, radius * 0.24F, paint);
        final float bodyTop = centerY + radius * 0.02F;
        canvas.drawOval(centerX - radius * 0.42F, bodyTop, centerX + radius * 0.42F, centerY + radius * 0.56F, paint);
    }
}
