/*
 * A scroll-change callback that re-posts a task on a view it reaches only through a weak
 * reference. Kind 0 expects a LayoutScrollTask, and any other kind expects a CacheCleanupTask on
 * an ImageView. Once the view has been collected, scroll events do nothing.
 */
package app.image;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import media.CacheCleanupTask;

public final class WeakScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final int kind;
    public final WeakReference viewRef;
    public final Runnable task;

    public WeakScrollListener(WeakReference viewRef, Runnable task, int kind) {
        this.kind = kind;
        this.viewRef = viewRef;
        this.task = task;
    }

    @Override
    public final void onScrollChanged() {
        switch (this.kind) {
            case 0: {
                LayoutScrollTask scrollTask = (LayoutScrollTask) this.task;
                // For kind 0 the view is only cast to View, so it may be any view, such as the
                // LinearLayout being reset.
                View view = (View) this.viewRef.get();
                if (view != null) {
                    view.post(scrollTask);
                }
                return;
            }
            default: {
                CacheCleanupTask task = (CacheCleanupTask) this.task;
                // On this path the referenced view must be an ImageView, or the cast fails.
                ImageView imageView = (ImageView) this.viewRef.get();
                if (imageView != null) {
                    imageView.post(task);
                }
                return;
            }
        }
    }
}
