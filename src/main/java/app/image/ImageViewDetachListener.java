/*
 * Attach-state listener that, on detach, casts its view to ImageView and passes it to
 * ImageLoader.cancelScrollListeners; attaching does nothing.
 */
package app.image;

import android.view.View;
import android.widget.ImageView;

public final class ImageViewDetachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        ImageLoader.cancelScrollListeners((ImageView) view);
    }
}
