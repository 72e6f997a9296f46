/*
 * Runs a PlayerModuleView re-layout step after a view's bounds change, with the mode picking the
 * step. Mode 0 schedules the overlay and refits the video, mode 1 reorders the overlay, and others
 * schedule the overlay and resync it with the root. The bound arguments are not read.
 */
package app.player;

import android.view.View;

public final class LayoutChangeHandler implements android.view.View.OnLayoutChangeListener {

    public final int mode;
    public final PlayerModuleView p;

    public LayoutChangeHandler(PlayerModuleView p, int mode) {
        this.mode = mode;
        this.p = p;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
        case 0:
            p.scheduleOverlayShow();
            p.fitVideoLayout();
            return;
        case 1:
            p.refreshOverlayOrder();
            return;
        default:
            p.scheduleOverlayShow();
            p.syncOverlayToRoot();
        }
    }
}
