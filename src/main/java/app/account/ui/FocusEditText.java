/*
 * An EditText that lets neighbouring controls take over D-pad up and down, and can be pinned so
 * focus never leaves it. Key presses reach handleNavKey through dispatchKeyEvent, onKeyPreIme and
 * onKeyDown, and moves nothing else handled reach it through dispatchUnhandledMove. focusSearch
 * separately sends up and down to the fixed upView and downView. A true auth_focus_boundary tag
 * overrides all of this and blocks every arrow direction.
 */
package app.account.ui;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class FocusEditText extends EditText {
    public TextView downView;
    public FocusEditText upView;
    public FocusNavigator downNeighbor;
    public FocusNavigator upNeighbor;

    public FocusEditText(Context context) {
        super(context);
    }

    /**
     * A set boundary tag returns false at once, so a pinned field never passes the key to a
     * neighbour. Otherwise only up with an upNeighbor, or down with a downNeighbor, can consume
     * the key, and only when runPending returns true.
     */
    public final boolean handleNavKey(int keyCode) {
        Object boundaryTag = this.getTag(R.id.auth_focus_boundary);
        if (Boolean.TRUE.equals(boundaryTag)) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.upNeighbor != null && this.upNeighbor.runPending()) {
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && this.downNeighbor != null
                && this.downNeighbor.runPending();
    }

    public final boolean isBoundaryDirection(int direction) {
        Object boundaryTag = this.getTag(R.id.auth_focus_boundary);
        return Boolean.TRUE.equals(boundaryTag) && (
                direction == FOCUS_UP
                        || direction == FOCUS_DOWN
                        || direction == FOCUS_LEFT
                        || direction == FOCUS_RIGHT);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are tried here, so the matching key-up always reaches the normal
        // EditText handling.
        return event.getAction() == KeyEvent.ACTION_DOWN && this.handleNavKey(event.getKeyCode())
                || super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchUnhandledMove(android.view.View focused, int direction) {
        // With the boundary tag set, reporting the move as handled keeps focus in this field for
        // all four arrow directions.
        if (this.isBoundaryDirection(direction)) return true;
        if (direction == FOCUS_UP && this.handleNavKey(KeyEvent.KEYCODE_DPAD_UP)) return true;
        if (direction == FOCUS_DOWN && this.handleNavKey(KeyEvent.KEYCODE_DPAD_DOWN)) return true;
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public final android.view.View focusSearch(int direction) {
        if (this.isBoundaryDirection(direction)) return null;
        // A null upView or downView, or a left or right move, falls back to the platform's normal
        // focus search.
        android.view.View forced = direction == FOCUS_UP ? this.upView : direction == FOCUS_DOWN ? this.downView : null;
        return forced == null ? super.focusSearch(direction) : forced;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.handleNavKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && this.handleNavKey(keyCode)
                || super.onKeyPreIme(keyCode, event);
    }
}
