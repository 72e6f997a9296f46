/*
 * Drawable that animates a GIF by decoding the bytes into a Movie and redrawing itself on a timer.
 * Each draw picks the frame from the time elapsed since the first draw, stretches the movie to
 * fill the bounds, and schedules run about 48 ms later. run only invalidates, which causes the
 * next draw through the drawable's callback.
 */
package app.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class GifMovieDrawable extends Drawable implements Runnable {
    public final Movie movie;
    public final Paint paint;
    /**
     * Uptime of the first draw; 0 means no frame has been drawn yet.
     */
    public long startTime;

    public GifMovieDrawable(byte[] data) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        // A null array is passed with length 0. If movie ends up null, draw returns at once and no
        // redraw is ever scheduled.
        this.movie = Movie.decodeByteArray(data, 0, data == null ? 0 : data.length);
    }

    @Override
    public final void draw(Canvas canvas) {
        Movie movie = this.movie;
        if (movie == null) {
            return;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        if (this.startTime == 0) {
            this.startTime = uptimeMillis;
        }
        // Fall back to a one-second loop when the movie reports no duration
        int duration = movie.duration() <= 0 ? 1000 : movie.duration();
        // Example: with a duration of 2000 and 4500 ms since the first draw, setTime gets 500, so
        // the animation loops.
        movie.setTime((int) ((uptimeMillis - this.startTime) % ((long) duration)));
        int save = canvas.save();
        // Math.max keeps a zero-size movie from causing a division by zero. Aspect ratio is not
        // kept: with 300x150 bounds and a 100x50 movie, both scales are 3, but 300x300 bounds
        // would give 3 and 6.
        float scaleX = ((float) getBounds().width()) / Math.max(1.0f, (float) movie.width());
        float scaleY = ((float) getBounds().height()) / Math.max(1.0f, (float) movie.height());
        canvas.translate((float) getBounds().left, (float) getBounds().top);
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0.0f, 0.0f, this.paint);
        canvas.restoreToCount(save);
        // The next frame is scheduled only from draw, so the loop stops whenever draws stop
        // happening.
        scheduleSelf(this, uptimeMillis + 48);
    }

    @Override
    public final void run() {
        invalidateSelf();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since GIF frames can contain transparent pixels.
        return -3;
    }
}
