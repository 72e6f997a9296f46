package app.account.ui;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyClickListener implements View.OnClickListener {
    public BackKeyClickListener() {
    }

    @Override
    public void onClick(View hitTarget) {
        // Only a down event is sent, never an up, so handlers that act on key up do not react.
        hitTarget.getRootView().dispatchKeyEvent(new KeyEvent(
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK
        ));
    }
}
