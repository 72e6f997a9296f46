package player;

import android.view.View;
import app.image.FocusBoundary;
import app.player.PlayerModuleView;
import ui.ViewUtils;

/**
 * Edges of the player panel's source row. Kind 1 (up) goes to the sort chip; kind 2 (down) to the
 * episode page chips, or the episodes without them; kind 3 (right end) keeps focus in the row.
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
        if (kind == 2) {
            return ViewUtils.requestFirstFocus(host.pageTabRow) || ViewUtils.requestFirstFocus(host.episodeGrid);
        }
        return true;
    }
}
