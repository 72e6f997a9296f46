/*
 * Runs one of four click actions chosen by kind: focusing a login field and showing its keyboard,
 * focusing a search field, or running a stored startup or UI task. Every kind above 2 runs the UI
 * task. The constructor that takes a panel always builds kind 0 and ignores the panel.
 */
package app.account.ui;

import com.peldevia.tvbox.R;

import android.view.View;

import app.keypad.SearchEditText;
import app.lifecycle.StartupTask;
import app.ui.UiActionTask;
import media.CacheCleanupTask;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(AuthPanel panel, FocusEditText toggle) {
        this.kind = 0;
        this.target = toggle;
    }

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                FocusEditText editText = (FocusEditText) this.target;
                // The tag marks the field as opened by a click. FocusHandler2 kind 0 clears it and
                // turns soft input off again when focus leaves.
                editText.setTag(R.id.focus_tagged, Boolean.TRUE);
                editText.setShowSoftInputOnFocus(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();
                // Showing the keyboard is posted so that it runs after this click handling has
                // finished and the focus requests have been made.
                editText.post(new ShowKeyboardTask(editText));
                break;
            case 1:
                SearchEditText searchEditText = (SearchEditText) this.target;
                searchEditText.requestFocus();
                searchEditText.setShowSoftInputOnFocus(true);
                searchEditText.requestFocusFromTouch();
                searchEditText.post(new CacheCleanupTask(6, searchEditText));
                break;
            case 2:
                ((StartupTask) this.target).run();
                break;
            default:
                ((UiActionTask) this.target).run();
                break;
        }
    }
}
