package app.player;

import android.view.View;

/** Focus entering the control bar keeps the controls up: the auto-hide timer restarts. */
public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final PlayerModuleView host;
    public final int kind;

    public FocusChangeDispatcher(PlayerModuleView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            host.scheduleAutoHide();
        }
    }
}
