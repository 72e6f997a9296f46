package app.profile;

import android.view.View;

/**
 * Click on the profile's account button (kind 0) or its membership card (kind 1): both run the
 * same account action, so either way leads to the same result.
 */
public final class PlayerUtils implements View.OnClickListener {
    public final Runnable action;
    public final int kind;

    public PlayerUtils(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        this.action.run();
    }
}
