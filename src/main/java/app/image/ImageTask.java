/*
 * Runnable posted for a PosterCardView that does one of four actions picked by mode: 0 passes the
 * card to its prewarm listener when attached and focused, 1 retries its poster's deferred load, 2
 * clears sibling images, any other value shows the placeholder and redraws.
 */
package app.image;

import android.widget.ImageView;

import app.home2.DetailFocusListener;

public final class ImageTask implements Runnable {
    public final int mode;
    public final PosterCardView view;

    public ImageTask(PosterCardView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PosterCardView view = this.view;
                // Attachment and focus are checked when the task runs, not when it was posted.
                if (view.isAttachedToWindow() && view.hasFocus()) {
                    ImageStateListener imageStateListener = view.prewarmListener;
                    if (imageStateListener != null) {
                        ((DetailFocusListener) imageStateListener).onItemFocused(view);
                    }
                }
                return;
            case 1:
                ImageView imageView = this.view.posterView;
                if (imageView != null) {
                    ImageLoader.loadIfVisible(imageView);
                }
                return;
            case 2:
                this.view.clearSiblingImages();
                return;
            default:
                PosterCardView view2 = this.view;
                view2.showPlaceholder = true;
                view2.invalidate();
                return;
        }
    }
}
