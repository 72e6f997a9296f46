/*
 * Focus boundary that, for every kind, moves focus to its chip and returns true, so the edge is
 * always reported as handled.
 */
package app.account.ui;

import app.image.FocusBoundary;

import app.image.TextChip;

public final class FocusRequester implements FocusBoundary {
    public final int kind;
    public final TextChip view;

    public FocusRequester(TextChip view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean isAtEdge() {
        switch (this.kind) {
            case 0:
                this.view.requestFocus();
                break;
            case 1:
                this.view.requestFocus();
                break;
            default:
                this.view.requestFocus();
                break;
        }
        // True is returned whether or not requestFocus succeeded.
        return true;
    }
}
