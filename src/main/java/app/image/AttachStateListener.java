/*
 * Reacts to a view joining or leaving a window, and the int kind chooses between two pairings of
 * view and task set at construction. Kind 0 pairs a LinearLayout with a LayoutScrollTask. Any
 * other kind pairs an ImageView with a CacheCleanupTask. On attach the task is posted and its
 * watchers are set up again. On detach, kind 0 stops watching the layout and other kinds remove
 * the queued image task.
 */
package app.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.text.TextFactory;
import media.CacheCleanupTask;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final View view;
    public final Runnable task;

    public AttachStateListener(View view, Runnable task, int kind) {
        this.kind = kind;
        this.view = view;
        this.task = task;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0: {
                LinearLayout layout = (LinearLayout) this.view;
                LayoutScrollTask scrollTask = (LayoutScrollTask) this.task;
                TextFactory.watchLayout(view, layout, scrollTask);
                // Posting both now and on the next animation frame runs the task twice: once after
                // the current message, and once just before the next frame is drawn.
                view.post(scrollTask);
                view.postOnAnimation(scrollTask);
                return;
            }
            default: {
                ImageView imageView = (ImageView) this.view;
                CacheCleanupTask task = (CacheCleanupTask) this.task;
                // The scroll and pre-draw watchers are only rebuilt while the view is attached,
                // and the cancel call always comes before the new watchScroll registration.
                if (imageView.isAttachedToWindow()) {
                    ImageLoader.cancelScrollListeners(imageView);
                    ImageLoader.watchScroll(task, imageView);
                    ImageLoader.watchPreDraw(task, imageView);
                }
                // The retry and the immediate post happen even when the view is not attached.
                ImageLoader.scheduleRetry(imageView, task, 0);
                view.post(task);
                return;
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0: {
                TextFactory.unwatchLayout((LinearLayout) this.view);
                return;
            }
            default:
                // Only the callback queued on the detached view's message queue is removed here;
                // any scroll or pre-draw watchers stay registered.
                view.removeCallbacks((CacheCleanupTask) this.task);
        }
    }
}
