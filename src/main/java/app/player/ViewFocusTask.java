/*
 * Posted focus and aspect task for the player view, with behavior chosen by mode. Modes 0 and 2
 * focus the child at index in actionLayout or episodeGrid, and do nothing when the index is out of
 * range. Modes 1 and 3 clamp index into episodeGrid or into the grid tagged
 * "fullscreen_episode_grid" under controlsLayer. Mode 4 and any unlisted value apply a pending
 * custom aspect once, and only if index still equals aspectLoadCounter.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public final class ViewFocusTask implements Runnable {
    public final int mode;
    public final PlayerModuleView owner;
    public final int index;

    public ViewFocusTask(PlayerModuleView owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerModuleView handler = this.owner;
                ViewGroup layout = handler.actionLayout;
                if (layout != null) {
                    int i2 = this.index;
                    // Out-of-range indexes, including negatives, are ignored rather than clamped.
                    if (i2 >= 0 && i2 < layout.getChildCount()) {
                        handler.actionLayout.getChildAt(this.index).requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                PlayerModuleView handler2 = this.owner;
                GridLayout grid = handler2.episodeGrid;
                if (grid != null) {
                    if (grid.getChildCount() == 0) {
                        return;
                    }
                    int childCount = this.owner.episodeGrid.getChildCount();
                    // Clamps index into the grid: with 6 children, index 9 focuses child 5 and -2
                    // focuses child 0. The empty check above keeps childCount - 1 from being -1.
                    int actualIndex = Math.max(0, Math.min(this.index, childCount - 1));
                    handler2.episodeGrid.getChildAt(actualIndex).requestFocus();
                    return;
                }
                return;
            case 2:
                PlayerModuleView handler3 = this.owner;
                GridLayout grid3 = handler3.episodeGrid;
                if (grid3 != null) {
                    int i3 = this.index;
                    if (i3 >= 0 && i3 < grid3.getChildCount()) {
                        handler3.episodeGrid.getChildAt(this.index).requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                View controlsView = this.owner.controlsLayer;
                if (controlsView != null) {
                    View gridByTag = controlsView.findViewWithTag("fullscreen_episode_grid");
                    // Only a GridLayout with that tag is used; any other view, or none, ends the
                    // task.
                    if (gridByTag instanceof GridLayout) {
                        GridLayout gridById = (GridLayout) gridByTag;
                        if (gridById.getChildCount() == 0) {
                            return;
                        }
                        int childCount2 = gridById.getChildCount();
                        int actualIndex2 = Math.max(0, Math.min(this.index, childCount2 - 1));
                        gridById.getChildAt(actualIndex2).requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // index holds the aspectLoadCounter value from when the task was made, so a task
                // whose load has since been replaced by a new counter value does nothing.
                // aspectLoadPending is cleared first, so the aspect is applied at most once per
                // load.
                if (this.index == this.owner.aspectLoadCounter && this.owner.aspectLoadPending) {
                    this.owner.aspectLoadPending = false;
                    PlayerModuleView handler4 = this.owner;
                    // The aspect is applied only while the fullscreen custom panel is showing;
                    // otherwise the pending flag is still cleared and nothing else happens.
                    if (handler4.isFullscreenCustomPanel()) {
                        handler4.applyCustomAspect(false);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.index == this.owner.aspectLoadCounter && this.owner.aspectLoadPending) {
                    this.owner.aspectLoadPending = false;
                    PlayerModuleView handler6 = this.owner;
                    if (handler6.isFullscreenCustomPanel()) {
                        handler6.applyCustomAspect(false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
