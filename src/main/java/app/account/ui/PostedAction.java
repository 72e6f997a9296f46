/*
 * Action posted to run later for the login panel. Kinds 0 and 1, and any kind above 2, move focus
 * to the password input, the login button and the account input respectively. Kind 2 runs the
 * panel's host task if one is set.
 */
package app.account.ui;

import app.home2.ScreenTask;

public final class PostedAction implements Runnable {
    public final int kind;
    public final AuthPanel owner;

    public PostedAction(AuthPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AuthPanel.requestFocusReliably(this.owner.passwordInput);
                return;
            case 1:
                AuthPanel.requestFocusReliably(this.owner.loginButton);
                return;
            case 2:
                ScreenTask screenTask = owner.host;
                if (screenTask != null) {
                    screenTask.run();
                    return;
                }
                return;
            default:
                AuthPanel.requestFocusReliably(this.owner.accountInput);
                return;
        }
    }
}
