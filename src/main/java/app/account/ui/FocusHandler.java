/*
 * Focus boundary hook for the login panel. Kind 0 moves focus to the generate button and always
 * reports the edge as handled. Other kinds return the result of the reliable focus request on the
 * account input.
 */
package app.account.ui;

import app.image.FocusBoundary;

public final class FocusHandler implements FocusBoundary {
    public final int kind;
    public final AuthPanel owner;

    public FocusHandler(AuthPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean isAtEdge() {
        switch (this.kind) {
            case 0:
                this.owner.generateButton.requestFocus();
                return true;
            default:
                return AuthPanel.requestFocusReliably(this.owner.accountInput);
        }
    }
}
