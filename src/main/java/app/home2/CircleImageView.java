/*
 * Image view drawn through a circular clip sized to its smaller side and centered in the view.
 */
package app.home2;

import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

import com.peldevia.tvbox.MainActivity;

/** {@code ImageView} that clips its content to a circle; the clip path is
 *  rebuilt only when the view's size changes. */
public final class CircleImageView extends ImageView {
    public final Path clipPath = new Path();
    /**
     * -1 can never match a real size, so the first draw with a positive size always builds the
     * path.
     */
    public int cachedWidth = -1;
    public int cachedHeight = -1;

    public CircleImageView(MainActivity context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // With no measured size there is no circle to build, so the image is drawn unclipped.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        if (cachedWidth != width || cachedHeight != height) {
            clipPath.reset();
            final float cx = width / 2f;
            final float cy = height / 2f;
            // Example: a 120x80 view gets a circle centered at (60,40) with radius 40, cropping
            // the wider sides.
            final float radius = Math.min(width, height) / 2f;
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            cachedWidth = width;
            cachedHeight = height;
        }
        // Saving and restoring to this count keeps the clip from leaking into anything drawn on
        // the canvas after this view.
        final int checkpoint = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(checkpoint);
    }
}
