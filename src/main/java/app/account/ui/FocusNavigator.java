/*
 * Runs one of the panel's stored focus tasks, chosen by which input this navigator was built for.
 * It returns true when a task ran, and false when the input does not match or the task is not set.
 */
package app.account.ui;

public final class FocusNavigator {
    public final int kind;
    public final AuthPanel owner;
    public final FocusEditText target;

    public FocusNavigator(AuthPanel owner, FocusEditText focusEditText, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = focusEditText;
    }

    public final boolean runPending() {
        boolean handled = true;
        switch (this.kind) {
            case 0:
                FocusEditText focusEditText = this.target;
                AuthPanel authPanel = this.owner;
                // Kind 0 acts only for the password input, and uses the layout focus task.
                if (focusEditText != authPanel.passwordInput || authPanel.layoutFocusTask == null) {
                    return false;
                }
                authPanel.layoutFocusTask.run();
                return handled;
            default:
                AuthPanel authPanel2 = this.owner;
                FocusEditText focusEditText2 = this.target;
                // Other kinds map the account input to the login focus task and the password input
                // to the device focus task. The account check comes first.
                if (focusEditText2 != authPanel2.accountInput || authPanel2.loginFocusTask == null) {
                    if (focusEditText2 != authPanel2.passwordInput || authPanel2.deviceFocusTask == null) {
                        return false;
                    }
                    authPanel2.deviceFocusTask.run();
                    return handled;
                }
                authPanel2.loginFocusTask.run();
                return handled;
        }
    }
}
