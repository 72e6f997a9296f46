/*
 * Holds the state of one pre-draw wait on an image view: the weakly held view, the observer it was
 * registered on, the action to run, a run count and a cancelled flag. Its listener is built
 * together with it and refers back to it, so cancelling here also detaches that listener.
 */
package app.image;

import com.peldevia.tvbox.R;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import media.CacheCleanupTask;

public final class PreDrawRequest {
    public final WeakReference<ImageView> viewRef;
    public final ViewTreeObserver observer;
    public final CacheCleanupTask action;
    public final PreDrawListener listener = new PreDrawListener(this);
    public int attempts;
    public boolean cancelled;

    public PreDrawRequest(ImageView view, ViewTreeObserver observer, CacheCleanupTask action) {
        this.viewRef = new WeakReference<>(view);
        this.observer = observer;
        this.action = action;
    }

    /**
     * Only the first call has any effect. The view's tag is cleared only if it still points at
     * this request, so a newer request on the same view survives. The listener is removed from
     * both the view's current observer and the stored one, which can differ, and an
     * IllegalStateException from a dead observer is ignored.
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        ImageView view = viewRef.get();
        if (view != null && view.getTag(R.id.tag_image_pre_draw) == this) {
            view.setTag(R.id.tag_image_pre_draw, null);
        }
        ViewTreeObserver targetObserver = view != null ? view.getViewTreeObserver() : null;
        try {
            if (targetObserver != null && targetObserver.isAlive()) {
                targetObserver.removeOnPreDrawListener(listener);
            }
            if (observer != null && observer.isAlive()) {
                observer.removeOnPreDrawListener(listener);
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
