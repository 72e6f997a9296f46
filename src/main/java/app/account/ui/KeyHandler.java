/*
 * D-pad key listener that moves focus among the login panel's account input, password input and
 * login button, chosen by kind. Only key-down events (action 0) move focus, and keycodes 19 and 20
 * are the D-pad up and down keys. Inputs whose view is focus-tagged let every event pass
 * unhandled.
 */
package app.account.ui;

import android.view.KeyEvent;
import android.view.View;

public final class KeyHandler implements View.OnKeyListener {
    public final int kind;
    public final AuthPanel owner;

    public KeyHandler(AuthPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z;
        switch (this.kind) {
            case 0:
                // Kind 0 leads down into the account input.
                if (event.getAction() != 0 || keyCode != 20) {
                    z = false;
                    break;
                }
                z = AuthPanel.requestFocusReliably(this.owner.accountInput);
                break;
            case 1:
                if (AuthPanel.isFocusTagged(view)) {
                    z = false;
                    break;
                } else if (event.getAction() == 0 && keyCode == 20) {
                    z = AuthPanel.requestFocusReliably(this.owner.passwordInput);
                    break;
                } else {
                    // Anything other than a key-down of the down key, including that key's key-up,
                    // goes to enter-key handling for the account input.
                    z = AuthPanel.handleEnterKey(this.owner.accountInput, keyCode, event);
                    break;
                }
            case 2:
                if (AuthPanel.isFocusTagged(view)) {
                    z = false;
                    break;
                } else if (event.getAction() != 0) {
                    // For the password input, key-up events go straight to enter-key handling. On
                    // key-down, up returns to the account input and down reaches the login button.
                    z = AuthPanel.handleEnterKey(this.owner.passwordInput, keyCode, event);
                    break;
                } else if (keyCode == 19) {
                    z = AuthPanel.requestFocusReliably(this.owner.accountInput);
                    break;
                } else if (keyCode == 20) {
                    z = AuthPanel.requestFocusReliably(this.owner.loginButton);
                    break;
                } else {
                    z = AuthPanel.handleEnterKey(this.owner.passwordInput, keyCode, event);
                    break;
                }
            default:
                // The default kind leads up from below back to the password input.
                if (event.getAction() != 0 || keyCode != 19) {
                    z = false;
                    break;
                }
                z = AuthPanel.requestFocusReliably(this.owner.passwordInput);
                break;
        }
        return z;
    }
}
