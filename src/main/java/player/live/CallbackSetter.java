package player.live;

import android.view.View;

/**
 * The live page's exit dialog buttons, picked by kind: 1 ("再看一会") closes the dialog; 0 ("确定")
 * stops playback and hands control back through the listener the home layout gave the page.
 */
public final class CallbackSetter implements View.OnClickListener {
    public final LiveModuleView view;
    public final int kind;

    public CallbackSetter(LiveModuleView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        view.panelState.exitDialogVisible = false;
        view.updateVisibility();
        if (kind == 0) {
            view.releasePlayer();
            if (view.listener != null) {
                view.listener.run();
            }
        }
    }
}
