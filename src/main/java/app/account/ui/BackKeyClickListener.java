package app.account.ui;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyClickListener implements View.OnClickListener {
    public BackKeyClickListener() {
    }

    @Override
    public void onClick(View hitTarget) {
        // A down event followed by an up event is sent, so handlers that act on key up react.
        hitTarget.getRootView().dispatchKeyEvent(new KeyEvent(
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK
        ));
        hitTarget.getRootView().dispatchKeyEvent(new KeyEvent(
                KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK
        ));
    }
}
