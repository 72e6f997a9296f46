/*
 * A ScrollView pinned at vertical offset zero. Focus changes and scroll calls keep y at 0 while
 * horizontal offsets pass through, so moving focus between children does not shift content
 * vertically.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

public final class NoVerticalScrollView extends ScrollView {

	public NoVerticalScrollView(Context context) {
		super(context);
	}

	/**
	 * Returning 0 stops the automatic scroll that would bring a focused rect on screen.
	 */
	@Override public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) { return 0; }
	@Override public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		super.scrollTo(0, 0);
	}
	@Override public void scrollTo(int x, int y) { super.scrollTo(x, 0); }
	@Override public void scrollBy(int x, int y) { super.scrollBy(x, 0); }
}
