package app.player;

import android.view.View;

/** Posted once the fullscreen error layout is shown: moves focus onto it so its retry is reachable. */
public final class ErrorLayoutTask implements Runnable {
    public final PlayerModuleView host;
    public final View layout;
    public final int kind;

    public ErrorLayoutTask(PlayerModuleView host, View layout, int kind) {
        this.host = host;
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (layout.getVisibility() == View.VISIBLE) {
            PlayerModuleView.forceFocus(layout);
        }
    }
}
