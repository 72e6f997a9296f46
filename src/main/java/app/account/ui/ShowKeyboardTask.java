/*
 * Shows the soft keyboard for a text field from a posted task. Mode 0 calls InputMethodManager
 * directly. Every other mode hands focus and the keyboard to PlayerModuleView helpers. The
 * three-argument constructor ignores its player view.
 */
package app.account.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.player.PlayerModuleView;

public final class ShowKeyboardTask implements Runnable {
    public final int mode;
    public final EditText view;

    public ShowKeyboardTask(EditText view) {
        this.mode = 0;
        this.view = view;
    }

    public ShowKeyboardTask(PlayerModuleView playerModuleView, EditText editText, int mode) {
        this.mode = mode;
        this.view = editText;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                EditText editText = this.view;
                // A detached view has no window for the keyboard, so the request is skipped.
                if (editText.isAttachedToWindow()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // restartInput makes the input method re-read the field before
                        // showSoftInput runs. SHOW_FORCED keeps the keyboard open until it is
                        // hidden explicitly.
                        inputMethodManager.restartInput(editText);
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                }
                break;
            case 1:
                // Mode 1 and every higher mode take the same two steps.
                PlayerModuleView.forceFocus(this.view);
                PlayerModuleView.showKeyboard(this.view);
                break;
            default:
                PlayerModuleView.forceFocus(this.view);
                PlayerModuleView.showKeyboard(this.view);
                break;
        }
    }
}
