/*
 * Key listener on a layout whose mode picks the target. Mode 0 sends DPAD_DOWN or DPAD_RIGHT
 * presses to the layout's first child; any other mode sends DPAD_DOWN to the descendant tagged
 * "profile_quick_first".
 */
package app.home;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class KeyNavigationListener implements View.OnKeyListener {

	public KeyNavigationListener(LinearLayout linearLayout, int i) {
		this.mode = i;
		this.layout = linearLayout;
	}

	@Override
	public final boolean onKey(View view, int i, KeyEvent keyEvent) {
		switch (mode) {
		default:
			// Action 0 is ACTION_DOWN and key 20 is DPAD_DOWN. Returning false when no view
			// carries the tag leaves the normal focus search in charge.
			if (keyEvent.getAction() == 0 && i == 20) {
				View focusable = this.layout.findViewWithTag("profile_quick_first");
				if (focusable != null) {
					focusable.requestFocus();
					return true;
				}
			}
			return false;
		case 0:
			// Key 22 is DPAD_RIGHT; an empty layout does not consume the key.
			if (keyEvent.getAction() != 0 || (i != 20 && i != 22)) {
				return false;
			}
			ViewGroup v = this.layout;
			if (v.getChildCount() <= 0) {
				return false;
			}
			v.getChildAt(0).requestFocus();
			return true;
		}
	}

	public final int mode;
	public final LinearLayout layout;

}
