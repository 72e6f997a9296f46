/*
 * Submits the auth panel's login when editing ends, either through the keyboard's Done action or a
 * hardware Enter press. It uses the client given at construction.
 */
package app.account.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.api.ApiClient;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final AuthPanel owner;
    public final ApiClient repository;

    public EditorActionListener(AuthPanel owner, ApiClient repository) {
        this.owner = owner;
        this.repository = repository;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        AuthPanel panel = this.owner;
        panel.getClass();
        boolean imeActionId = actionId == EditorInfo.IME_ACTION_DONE;
        // Only the key-down of Enter counts, so one physical press submits once. The event may be
        // null for keyboard actions.
        boolean enterKey = event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (!imeActionId && !enterKey) {
            // Returning false leaves other actions, such as Next, to the default handling.
            return false;
        }
        panel.onLoginClicked(this.repository);
        return true;
    }
}
