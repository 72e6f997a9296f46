/*
 * Serves as the episode grid's FocusBoundary and moves focus when an edge is reached. The mode
 * picks the flag and step passed to moveEpisodeFocus: modes 0 and 1 use false with -1 and +1, mode
 * 2 uses true with -1, and others use true with +1. isAtEdge always reports true after the move.
 */
package app.player;

import android.widget.GridLayout;

import app.image.FocusBoundary;

public final class NavigationButtonListener implements FocusBoundary {
    public final int mode;
    public final PlayerModuleView player;
    public final GridLayout layout;

    public NavigationButtonListener(PlayerModuleView player, GridLayout layout, int mode) {
        this.mode = mode;
        this.player = player;
        this.layout = layout;
    }

    @Override
    public final boolean isAtEdge() {
        switch (mode) {
        case 0:
            player.moveEpisodeFocus(layout, false, -1);
            break;
        case 1:
            player.moveEpisodeFocus(layout, false, 1);
            break;
        case 2:
            player.moveEpisodeFocus(layout, true, -1);
            break;
        default:
            player.moveEpisodeFocus(layout, true, 1);
        }
        return true;
    }
}
