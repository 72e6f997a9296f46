package player;

import android.view.View;
import app.image.FocusBoundary;
import app.player.PlayerModuleView;

/**
 * Edges of the player panel's source row. Kind 1 (up) goes to the sort chip; kinds 2 and 3 (right
 * and left ends) keep focus in the row.
 */
public final class PanelCallback implements FocusBoundary {
    public final PlayerModuleView host;
    public final int kind;

    public PanelCallback(PlayerModuleView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public boolean isAtEdge() {
        if (kind == 1) {
            View sort = host.secondaryItem;
            return sort != null && sort.requestFocus();
        }
        return true;
    }
}
