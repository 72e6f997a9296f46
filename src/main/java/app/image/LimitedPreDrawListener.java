/*
 * A pre-draw hook that runs a LayoutScrollTask on each of the first three frames and then
 * unregisters itself. passCount is its only mutable state. It is updated from onPreDraw, which the
 * view tree calls before each draw.
 */
package app.image;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public final class LimitedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final LayoutScrollTask rowTask;
    public final LinearLayout layout;
    public final ViewTreeObserver observer;
    /**
     * Counts onPreDraw calls since construction. It is never reset, so once it reaches 3 every
     * later pass tries removal again.
     */
    public int passCount;

    public LimitedPreDrawListener(LayoutScrollTask rowTask, LinearLayout layout, ViewTreeObserver observer) {
        this.rowTask = rowTask;
        this.layout = layout;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw() {
        // The task runs before the count is checked, so it also runs on the third pass.
        this.rowTask.run();
        int passCount = this.passCount + 1;
        this.passCount = passCount;
        // For example, passes 1 and 2 only run the task. On pass 3 passCount becomes 3 and removal
        // starts. If removal throws, later passes run the task again and retry the removal.
        if (passCount >= 3) {
            ViewTreeObserver fallback = this.observer;
            // Removed from the layout's current observer and from the stored one, whichever are
            // alive, as either may hold it. IllegalStateException from a dead observer is swallowed.
            ViewTreeObserver observer = this.layout.getViewTreeObserver();
            try {
                if (observer != null && observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                if (fallback.isAlive()) {
                    fallback.removeOnPreDrawListener(this);
                }
            } catch (IllegalStateException ignored) {
            }
        }
        // Returning true always lets the current frame draw.
        return true;
    }
}
