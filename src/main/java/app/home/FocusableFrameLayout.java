/*
 * Root frame for the home page whose isRefreshing moves focus to the descendant tagged
 * "first_content_focus", returning true only when that view exists and accepts focus.
 */
package app.home;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.home2.Refreshable;

public final class FocusableFrameLayout extends FrameLayout implements Refreshable {

	public FocusableFrameLayout(Context context) {
		super(context);
	}

	@Override
	public final boolean isRefreshing() {
		View firstContent = findViewWithTag("first_content_focus");
		return firstContent != null && firstContent.requestFocus();
	}

}
