/*
 * Refreshes a GridLayout through TextFactory.refreshGrid when run. The mode 0 branch and the
 * default branch perform the same refresh.
 */
package app.player;

import android.widget.GridLayout;

import app.text.TextFactory;

public final class GridRefreshTask implements Runnable {
    public final int mode;
    public final GridLayout layout;

    public GridRefreshTask(GridLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            TextFactory.refreshGrid(layout);
            break;
        default:
            TextFactory.refreshGrid(layout);
        }
    }
}
