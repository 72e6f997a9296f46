/*
 * Result handler for reloading one home row. It rebuilds the row from the returned items, attaches
 * a focus listener to each new card, rewires the row's key navigation to its neighbours in the
 * shared row list, focuses the first card and restores the load chip. Building, layout scheduling
 * and key binding are delegated to HomePage.
 */
package app.home;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.account.ui.FocusHandler2;
import app.danmaku.DataHolder;
import app.image.LoadErrorListener;
import app.image.TextChip;
import content.ParsedEntry;
import app.model.SearchItem;

public final class RowLoadCallback implements LoadErrorListener {
	public RowLoadCallback(HomePage homePage, Context context, LinearLayout linearLayout, ParsedEntry homeRow, DataHolder dataHolder, LinearLayout fallbackLayout, ArrayList arrayList, TextChip textChip, String str) {
		this.page = homePage;
		this.context = context;
		this.container = linearLayout;
		this.item = homeRow;
		this.callback = dataHolder;
		this.fallbackLayout = fallbackLayout;
		this.layouts = arrayList;
		this.button = textChip;
		this.title = str;
	}

	@Override
	public final void onResult(Object obj) {
		// The result must be a List of SearchItem; a null list gives an empty row, because fillRow
		// treats it as zero items.
		List<SearchItem> list = (List<SearchItem>) obj;
		int i = item.layoutType;
		Context context = this.context;
		LinearLayout linearLayout = this.container;
		HomePage.fillRow(context, linearLayout, i, list);
		HomePage.scheduleLayout(linearLayout);
		// Walk up to the ancestor that carries the hero background image as its tag
		View view = linearLayout;
		while (true) {
			if (view != null) {
				if (view.getTag() instanceof ImageView) {
					break;
				}
				ViewParent parent = view.getParent();
				if (parent instanceof View) {
					view = (View) parent;
				} else {
					view = null;
				}
			} else {
				// When no ancestor carries an ImageView tag, the row itself is the view handed to
				// the focus handlers.
				view = linearLayout;
				break;
			}
		}
		for (int index = 0; index < linearLayout.getChildCount(); index++) {
			View child = linearLayout.getChildAt(index);
			// Listeners must be attached after fillRow, because it removes the old cards and
			// creates new ones.
			child.setOnFocusChangeListener(new FocusHandler2(page, callback, view, 5));
		}
		ArrayList arrayList = this.layouts;
		int indexOf = arrayList.indexOf(linearLayout);
		LinearLayout fallback = this.fallbackLayout;
		LinearLayout previousRow;
		// Example with rows [A, B, C]: reloading B links A above and C below. Reloading A, or a
		// row missing from the list (indexOf -1), links fallbackLayout above and marks the row as
		// first.
		if (indexOf <= 0) {
			previousRow = fallback;
		} else {
			previousRow = (LinearLayout) arrayList.get(indexOf - 1);
		}
		LinearLayout nextRow = null;
		// nextRow stays null for the last row or for a row missing from the list.
		if (indexOf >= 0 && (indexOf + 1) < arrayList.size()) {
			nextRow = (LinearLayout) arrayList.get(indexOf + 1);
		}
		HomePage homePage = this.page;
		boolean z = indexOf <= 0;
		TextChip textChip = this.button;
		homePage.bindRow(linearLayout, previousRow, nextRow, z, textChip);
		// Focusing the first card also fires the FocusHandler2 just attached to it.
		if (linearLayout.getChildCount() > 0) {
			linearLayout.getChildAt(0).requestFocus();
		}
		textChip.setText(title);
		textChip.setEnabled(true);
	}

	public final Context context;
	public final HomePage page;
	public final LinearLayout container;
	public final ParsedEntry item;
	public final DataHolder callback;
	public final LinearLayout fallbackLayout;
	public final ArrayList layouts;
	public final TextChip button;
	public final String title;

}
