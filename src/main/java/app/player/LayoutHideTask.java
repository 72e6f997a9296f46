/*
 * Deferred task for PlayerModuleView. Mode 0 requests default focus while the captured layout is
 * still the visible fullscreen error layout. Other modes bring the cover to the front and then
 * focus an episode inside the captured layout.
 */
package app.player;

import android.widget.LinearLayout;

public final class LayoutHideTask implements Runnable {
    public final int mode;
    public final PlayerModuleView player;
    public final LinearLayout layout;

    public LayoutHideTask(PlayerModuleView player, LinearLayout layout, int mode) {
        this.mode = mode;
        this.player = player;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0: {
            PlayerModuleView p = player;
            // Does nothing if the fullscreen panel is gone, the error layout was replaced, or the
            // layout is not VISIBLE (0).
            if (p.fullscreenPanel == null || p.fullscreenErrorLayout != layout || layout.getVisibility() != 0) {
                return;
            }
            // Focus goes onto the error's retry button.
            p.requestDefaultFocus();
        }
            break;
        default: {
            PlayerModuleView p1 = player;
            p1.bringCoverToFront();
            p1.focusEpisodeInLayout(layout);
        }
        }
    }
}
