/*
 * Whenever the watched view is laid out, posts the held task to that view's queue and passes the
 * image view and that same task to ImageLoader.scheduleRetry with a zero argument.
 */
package app.image;

import media.CacheCleanupTask;

import android.view.View;
import android.widget.ImageView;

public final class ImageLayoutListener implements View.OnLayoutChangeListener {
    public final CacheCleanupTask layoutTask;
    public final ImageView imageView;

    public ImageLayoutListener(CacheCleanupTask layoutTask, ImageView imageView) {
        this.layoutTask = layoutTask;
        this.imageView = imageView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.post(layoutTask);
        ImageLoader.scheduleRetry(imageView, layoutTask, 0);
    }
}
