package app.profile;

import android.content.Context;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.home2.ScreenTask;

/**
 * The profile page's scrolling root. content is the column the profile is built into; once it is
 * built, refresh puts focus on its first target. Up or left with nothing to move to inside the
 * page hands focus back to the tabs through focusFallback.
 */
public final class Page extends ScrollView implements ProfileRefresher {
    public final ScreenTask focusFallback;
    public LinearLayout content;

    public Page(Context context, ScreenTask focusFallback) {
        super(context);
        this.focusFallback = focusFallback;
    }

    /**
     * The loading status that held the page's focus is gone once the content is rebuilt, so focus
     * moves on only while it was inside this page or lost; focus elsewhere (the tabs) is kept.
     */
    @Override
    public void refresh() {
        View focused = getRootView() == null ? null : getRootView().findFocus();
        if (this.content == null || (focused != null && !hasFocus())) {
            return;
        }
        View first = this.content.findViewWithTag("first_content_focus");
        if (first != null && first.isFocusable() && first.getVisibility() == View.VISIBLE) {
            first.requestFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        int keyCode = event.getKeyCode();
        if (event.getAction() != KeyEvent.ACTION_DOWN || this.focusFallback == null
                || (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_LEFT)) {
            return false;
        }
        View focused = findFocus();
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_LEFT;
        if (focused == null || FocusFinder.getInstance().findNextFocus(this, focused, direction) != null) {
            return false;
        }
        if (direction == View.FOCUS_UP) {
            smoothScrollTo(0, 0);
        }
        this.focusFallback.run();
        return true;
    }
}
