package app.player;

import android.view.View;
import android.view.ViewGroup;

/** Posted after a page is built: focuses the cell at position, in the episode grid (kind 2) or the line row (kind 0). */
public final class EpisodePageTask implements Runnable {
    public final PlayerModuleView host;
    public final int position;
    public final int kind;

    public EpisodePageTask(PlayerModuleView host, int position, int kind) {
        this.host = host;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        View target = kind == 2 ? host.episodeGrid : host.actionLayout;
        if (target instanceof ViewGroup group && position >= 0 && position < group.getChildCount()) {
            group.getChildAt(position).requestFocus();
        }
    }
}
