/*
 * Reacts to focus changes on player views, with the mode picking the reaction. Mode 0 rebuilds the
 * gesture helper and overlay order, and mode 1 forwards gained focus to containerLayout. Other
 * modes drive the progress bar highlight and the controls' auto-hide timer.
 */
package app.player;

import android.view.View;

public final class FocusChangeHandler2 implements android.view.View.OnFocusChangeListener {

    public final int mode;
    public final PlayerModuleView p;

    public FocusChangeHandler2(PlayerModuleView p, int mode) {
        this.mode = mode;
        this.p = p;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
        case 0:
        {
            PlayerModuleView p0 = p;
            p0.initGestureHelper();
            p0.refreshOverlayOrder();
            return;
        }
        case 1:
        {
            PlayerModuleView p1 = p;
            if (hasFocus) {
                if (p1.containerLayout != null) {
                    p1.containerLayout.requestFocus();
                }
            }
            return;
        }
        default:
        {
            PlayerModuleView p2 = p;
            // The bar is redrawn only when its highlight actually changes.
            if (p2.progressBar != null && p2.progressBar.highlighted != hasFocus) {
                p2.progressBar.highlighted = hasFocus;
                p2.progressBar.invalidate();
            }
            if (hasFocus) {
                // While focused, any pending auto-hide is cancelled and dropped. On losing focus a
                // new one is scheduled only when controlsLayer is absent and the secondary panel
                // is showing.
                if (p2.mainHandler != null && p2.autoHideTask != null) {
                    p2.mainHandler.removeCallbacks(p2.autoHideTask);
                }
                p2.autoHideTask = null;
            } else if (p2.controlsLayer == null && p2.isSecondaryPanelVisible()) {
                p2.scheduleAutoHide();
            }
        }
        }
    }
}
