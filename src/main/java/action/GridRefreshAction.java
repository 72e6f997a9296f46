package action;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import app.image.FocusBoundary;
import app.player.PlayerModuleView;
import app.ui.CachedBitmap;
import java.util.List;
import ui.ViewUtils;

/**
 * Edges of the fullscreen episode grid. Kind 3 (top) goes up to the page chips, or to the source
 * row when there are none. Kind 4 (right end of a row) moves to the first episode of the next row
 * when the list goes on, and otherwise keeps focus in the grid.
 */
public final class GridRefreshAction implements FocusBoundary {
    public final PlayerModuleView host;
    public final Object first;
    public final Object second;
    public final int kind;

    public GridRefreshAction(PlayerModuleView host, Object first, Object second, int kind) {
        this.host = host;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public boolean isAtEdge() {
        if (kind == 3) {
            CachedBitmap pages = (CachedBitmap) first;
            if (pages != null && ViewUtils.requestFirstFocus((View) pages.inner)) {
                return true;
            }
            return ViewUtils.requestFirstFocus((LinearLayout) second);
        }
        List episodes = (List) first;
        GridLayout grid = (GridLayout) second;
        View focused = grid.findFocus();
        int index = focused == null ? -1 : grid.indexOfChild(focused);
        int next = index + 1;
        if (index >= 0 && next < grid.getChildCount() && next < episodes.size()) {
            grid.getChildAt(next).requestFocus();
        }
        return true;
    }
}
