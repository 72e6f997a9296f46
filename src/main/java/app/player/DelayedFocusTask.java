/*
 * Runs deferred focus and panel work against PlayerModuleView. Modes 0 and 1 act only if the
 * captured FrameLayout is still the player's containerLayout or errorPanel, so a task left over
 * from a replaced view does nothing. The default mode clears buffering, then restores focus to
 * fullscreenPanel only when it is still this attached panel.
 */
package app.player;

import android.view.View;
import android.widget.FrameLayout;

public final class DelayedFocusTask implements Runnable {
    public final int mode;
    public final PlayerModuleView player;
    public final FrameLayout view;

    public DelayedFocusTask(PlayerModuleView player, FrameLayout view, int mode) {
        this.mode = mode;
        this.player = player;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0: {
            PlayerModuleView p = player;
            if (p.controller != null && p.containerLayout == view) {
                p.initGestureHelper();
            }
        }
            break;
        case 1: {
            FrameLayout panel = view;
            PlayerModuleView p1 = player;
            // The info panel is hidden only while this panel is still errorPanel and no error is
            // set.
            if (p1.errorPanel == panel && !p1.hasError) {
                p1.hideInfoPanel();
            }
        }
            break;
        default: {
            PlayerModuleView p2 = player;
            // buffering is cleared even when the check below stops the task.
            p2.buffering = false;
            FrameLayout item = view;
            // Stops when the panel was replaced or is no longer attached to a window.
            if (p2.fullscreenPanel != item || !item.isAttachedToWindow()) {
                return;
            }
            View focused = item.getRootView() == null ? null : item.getRootView().findFocus();
            // Pull focus back to the panel when it has moved outside of it
            if (focused != item && (focused == null || !PlayerModuleView.isDescendantOf(focused, item))) {
                if (p2.fullscreenPanel != null) {
                    PlayerModuleView.forceFocus(p2.fullscreenPanel);
                }
            }
        }
        }
    }
}
