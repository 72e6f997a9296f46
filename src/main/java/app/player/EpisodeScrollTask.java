package app.player;

/** Posted after layout: focuses the chip at index in the page's source row. */
public final class EpisodeScrollTask implements Runnable {
    public final PlayerModuleView host;
    public final int index;
    public final int kind;

    public EpisodeScrollTask(PlayerModuleView host, int index, int kind) {
        this.host = host;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerModuleView.focusChildAt(host.actionLayout, index);
    }
}
