/*
 * Scroll listener for the home column. Each scroll change re-prepares and re-queues layout for
 * every row in the shared list, then, when there is at least one row, posts a CacheTask for the
 * next animation frame.
 */
package app.home;

import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.playback.cache.CacheTask;

public final class ScrollChangeListener implements View.OnScrollChangeListener {

	public ScrollChangeListener(HomePage homePage, ArrayList arrayList, ScrollView scrollView) {
		this.page = homePage;
		this.layouts = arrayList;
		this.scrollView = scrollView;
	}

	@Override
	public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		HomePage homePage = this.page;
		ArrayList arrayList = this.layouts;
		ScrollView scrollView = this.scrollView;
		HomePage.scheduleAllLayouts(arrayList);
		if (arrayList.isEmpty()) {
			return;
		}
		HomePage.scheduleAllLayouts(arrayList);
		// postOnAnimation runs the task on the next frame rather than inside this scroll callback.
		scrollView.postOnAnimation(new CacheTask(homePage, scrollView, arrayList, 12, 1));
	}

	public final HomePage page;
	public final ArrayList layouts;
	public final ScrollView scrollView;

}
