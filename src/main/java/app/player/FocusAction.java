package app.player;

import android.widget.LinearLayout;

/** Posted when the episode panel opens: focuses the selected source's chip in the source row. */
public final class FocusAction implements Runnable {
    public final PlayerModuleView host;
    public final LinearLayout row;
    public final int kind;

    public FocusAction(PlayerModuleView host, LinearLayout row, int kind) {
        this.host = host;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerModuleView.focusChildAt(row, host.selectedIndex);
    }
}
