/*
 * Focus listener for one card in a row: when the card gains focus it resolves the card's
 * SearchItem from the source list by its index, stores it in a one-element array, tags the row
 * container with the index under R.id.row_index, and hands the item to the DataHolder to bind and
 * show. Losing focus only redraws the card.
 */
package app.home;

import com.peldevia.tvbox.R;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import app.danmaku.DataHolder;
import app.model.SearchItem;
import app.model.SourceInfo;

public final class FocusSelectListener implements View.OnFocusChangeListener {

	public FocusSelectListener(SourceInfo sourceInfo, int i, SearchItem[] searchItemArr, LinearLayout linearLayout, DataHolder dataHolder) {
		this.source = sourceInfo;
		this.index = i;
		this.items = searchItemArr;
		this.container = linearLayout;
		this.callback = dataHolder;
	}

	@Override
	public final void onFocusChange(View view, boolean z) {
		// Runs on both gain and loss of focus, so the card repaints its focused state either way.
		view.invalidate();
		if (z) {
			List<SearchItem> list = source.items;
			SearchItem[] searchItemArr = items;
			SearchItem searchItem = searchItemArr[0];
			int i = index;
			boolean valid = true;
			// A null list or an index outside it keeps whatever items[0] already held. For
			// example, index 5 with a 3-item list binds that previous item.
			if (list == null || i < 0 || i >= list.size()) {
				valid = false;
			}
			if (valid) {
				searchItem = list.get(i);
			}
			if (searchItem != searchItemArr[0]) {
				searchItemArr[0] = searchItem;
			}

			this.container.setTag(R.id.row_index, Integer.valueOf(i));
			DataHolder dataHolder = this.callback;
			dataHolder.bindCard(searchItem);
			dataHolder.updateVisibility(2);
		}
	}

	public final SourceInfo source;
	public final int index;
	public final SearchItem[] items;
	public final LinearLayout container;
	public final DataHolder callback;

}
