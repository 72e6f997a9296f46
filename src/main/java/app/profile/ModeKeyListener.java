package app.profile;

import android.view.KeyEvent;
import android.view.View;

import app.text.TextFactory;

/**
 * Key handling for a plain action button. Mode 1 is the search page's clear-history button: a
 * select key clicks it, and every other key goes on to the default focus search.
 */
public final class ModeKeyListener implements View.OnKeyListener {
    public final int mode;

    public ModeKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down events act, so one press clicks once.
        if (event.getAction() == KeyEvent.ACTION_DOWN && TextFactory.isSelectKey(keyCode)) {
            view.performClick();
            return true;
        }
        return false;
    }
}
