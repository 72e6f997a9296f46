/*
 * Spinner view that draws four dots, 90 degrees apart, circling its centre. setSpinning starts or
 * stops the motion and records the start time. onDraw works out the angle from the elapsed uptime
 * and requests the next animation frame for as long as the view is running, attached and visible.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

public final class LoadingView extends View {
    public LoadingView(Context paramContext) {
        super(paramContext);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the dot edges.
        Paint paint = new Paint(1);
        this.paint = paint;
        paint.setColor(-328966);
    }

    public final Paint paint;
    public long startTime;

    public final void setSpinning(boolean paramBoolean) {
        // Setting the same state again keeps startTime, so the rotation does not jump; while
        // running, it only requests another frame.
        if (this.running == paramBoolean) {
            if (paramBoolean) postInvalidateOnAnimation();
            return;
        }
        this.running = paramBoolean;
        if (paramBoolean) {
            // The rotation is measured from this time, so spinning always starts at angle 0.
            this.startTime = SystemClock.uptimeMillis();
            postInvalidateOnAnimation();
        } else {
            // Stopping redraws once with the dots at the rest angle of 0.
            this.startTime = 0L;
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            float centerX = width / 2.0F;
            float centerY = height / 2.0F;
            // Sizes scale with the shorter side: in a 100x60 view, the dots have radius 4.8 and
            // circle at radius 13.2.
            float dotRadius = Math.min(width, height) * 0.08F;
            float orbitRadius = Math.min(width, height) * 0.22F;
            // Clamped at 0 so a startTime later than now cannot give a negative angle. Example:
            // 2291 ms elapsed gives 458 ms into the turn, about a quarter, so the angle is about
            // pi/2.
            long elapsed = Math.max(0L, SystemClock.uptimeMillis() - this.startTime);
            // One full turn every 1833 ms while spinning.
            double angle = (this.running ? elapsed % 1833L / 1833.0F : 0.0F) * 3.141592653589793 * 2.0;
            Paint paint = this.paint;
            paramCanvas.drawCircle((float) Math.cos(angle) * orbitRadius + centerX, (float) Math.sin(angle) * orbitRadius + centerY, dotRadius, paint);
            // The other three dots sit pi, pi/2 and 3pi/2 ahead of the first.
            double opposite = 3.141592653589793 + angle;
            paramCanvas.drawCircle((float) Math.cos(opposite) * orbitRadius + centerX, (float) Math.sin(opposite) * orbitRadius + centerY, dotRadius, paint);
            double quarter = 1.5707963267948966 + angle;
            paramCanvas.drawCircle((float) Math.cos(quarter) * orbitRadius + centerX, (float) Math.sin(quarter) * orbitRadius + centerY, dotRadius, paint);
            double threeQuarter = angle + 4.71238898038469;
            paramCanvas.drawCircle((float) Math.cos(threeQuarter) * orbitRadius + centerX, (float) Math.sin(threeQuarter) * orbitRadius + centerY, dotRadius, paint);
            // The frame loop ends as soon as the view stops, detaches or is hidden;
            // setSpinning(true) restarts it.
            if (this.running && isAttachedToWindow() && getVisibility() == 0) {
                postInvalidateOnAnimation();
            }
        }
    }

    public boolean running;
}
