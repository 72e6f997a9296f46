/*
 * Key listener for panel rows. On a key-down, D-pad left (21) moves focus to leftView and right
 * (22) to rightView, and the event is consumed. Other keys go to the owner's onPanelKey. Every
 * other action returns false. Mode 0 and any other mode behave identically.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import app.image.TextChip;

public final class DpadKeyListener implements View.OnKeyListener {
    public final PlayerModuleView owner;
    public final TextChip leftView;
    public final TextChip rightView;
    public final int mode;

    public DpadKeyListener(int mode, TextChip leftView, TextChip rightView, PlayerModuleView owner) {
        this.mode = mode;
        this.owner = owner;
        this.leftView = leftView;
        this.rightView = rightView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                // Action 0 is ACTION_DOWN, so key-up events fall through unhandled.
                if (event.getAction() != 0) {
                    return false;
                }
                if (keyCode == 21) {
                    // leftView and rightView must be non-null for the key that uses them.
                    leftView.requestFocus();
                } else if (keyCode == 22) {
                    rightView.requestFocus();
                } else {
                    return owner.onPanelKey(keyCode, event);
                }
                return true;
            }

            default: {
                if (event.getAction() != 0) {
                    return false;
                }
                if (keyCode == 21) {
                    leftView.requestFocus();
                } else if (keyCode == 22) {
                    rightView.requestFocus();
                } else {
                    return owner.onPanelKey(keyCode, event);
                }
                return true;
            }
        }
    }
}
