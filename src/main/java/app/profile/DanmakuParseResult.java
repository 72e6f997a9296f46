package app.profile;

import android.view.KeyEvent;
import android.view.View;

import app.text.TextFactory;

/**
 * Key listener of the profile's membership card (kind 0): a confirm key clicks the card on key
 * down, the way the page's chips react, instead of waiting for the key-up click of a plain view.
 */
public final class DanmakuParseResult implements View.OnKeyListener {
    public final int kind;

    public DanmakuParseResult(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || !TextFactory.isConfirmKey(keyCode)) {
            return false;
        }
        // A card with no click bound lets the key go on.
        return v.performClick();
    }
}
