/*
 * Passes the FocusBoundary edge callback of one grid on to RankTab.moveFocusBetweenGrids, along
 * with the current grid, its neighbor and a direction.
 */
package app.ranking;

import app.image.FocusBoundary;

import android.widget.GridLayout;
import android.widget.ScrollView;

public final class FocusMoveAction implements FocusBoundary {
    public final RankTab owner;
    public final ScrollView scrollView;
    public final GridLayout currentGrid;
    public final GridLayout neighborGrid;
    public final int mode;

    public FocusMoveAction(RankTab owner, ScrollView scrollView, GridLayout currentGrid, GridLayout neighborGrid, int mode) {
        this.owner = owner;
        this.scrollView = scrollView;
        this.currentGrid = currentGrid;
        this.neighborGrid = neighborGrid;
        this.mode = mode;
    }

    @Override
    public boolean isAtEdge() {
        // Mode 0 means moving up and any other value means moving down. The call returns true when
        // the neighbor took focus, or when moving up past the top grid ran the fallback.
        return owner.moveFocusBetweenGrids(scrollView, currentGrid, neighborGrid, mode != 0);
    }
}
