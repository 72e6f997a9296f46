/*
 * Draws an opaque loading placeholder: a base fill with a lighter diagonal band that sweeps across
 * the bounds once every 1200 ms, timed from the first draw or the last restart. The shared
 * animator invalidates it each tick while it is visible. Hiding it removes it from the animator
 * and stops the animator's loop when nothing else is registered.
 */
package app.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class ShimmerDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public long startTime;

    @Override
    public void draw(Canvas canvas) {
        // Sizes are clamped to at least 1 so the gradient never has zero length.
        int width = Math.max(1, getBounds().width());
        int height = Math.max(1, getBounds().height());
        int cycle = Math.max(1, 1200);
        long now = android.os.SystemClock.uptimeMillis();
        if (startTime == 0L) {
            startTime = now;
        }
        // Fraction of the way through the current cycle: 300 ms after start gives 300 / 1200 =
        // 0.25.
        float progress = (float) ((now - startTime) % cycle) / (float) cycle;
        int safeWidth = Math.max(1, width);
        int safeHeight = Math.max(1, height);
        // Sweep the gradient diagonally from fully before to fully past the bounds.
        float shimmerCenter = -safeWidth
                - safeHeight + Math.max(0.0F, Math.min(1.0F, progress)) * ((safeWidth + safeHeight) * 2);
        // For a 100 by 50 view the centre runs from -150 at progress 0 to 150 at progress 1; at
        // 0.25 it is -150 + 0.25 * 300 = -75.
        int edgeOffset = Math.round(shimmerCenter);
        // With that -75, the gradient spans from -75 to 75 on both axes, so its bright middle sits
        // at 0, the top-left corner of the bounds.
        int gradientEnd = width + edgeOffset + height;
        Shader shader = new LinearGradient(edgeOffset, edgeOffset, gradientEnd, gradientEnd,
                new int[]{-15718070, -12736257,
                        -15718070},
                new float[]{0.0F,
                        0.5F,
                        1.0F},
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // drawColor fills the whole clip, so the clip limits the base fill to the bounds and is
        // restored before the gradient rect is drawn.
        int saveCount = canvas.save();
        canvas.clipRect(getBounds());
        canvas.drawColor(-15718070);
        canvas.restoreToCount(saveCount);
        canvas.drawRect(getBounds(), paint);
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
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void invalidateSelf() {
        // Only a visible drawable re-registers, so a hidden one stops receiving ticks.
        if (isVisible()) {
            ShimmerHolder.animator.register(this);
        }
        super.invalidateSelf();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (restart) {
                // A restart resets the cycle so the band begins again from outside the bounds.
                startTime = android.os.SystemClock.uptimeMillis();
            }
            ShimmerHolder.animator.register(this);
        } else {
            ShimmerAnimator animator = ShimmerHolder.animator;
            synchronized (animator.drawables) {
                animator.drawables.remove(this);
                // The pending tick is cancelled only when no drawable is left, so other shimmers
                // keep animating.
                if (animator.drawables.isEmpty() && animator.scheduled) {
                    animator.handler.removeCallbacks(animator);
                    animator.scheduled = false;
                }
            }
        }
        return changed;
    }
}
