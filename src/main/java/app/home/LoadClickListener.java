/*
 * Click handler for a row's load chip: it disables the chip, shows a loading label and requests
 * the row's module afresh. The result goes to a RowLoadCallback that rebuilds the row and restores
 * the chip, with a UiActionTask given the same chip and label as the third task.
 */
package app.home;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.api.ApiClient;
import app.danmaku.DataHolder;
import app.image.TextChip;
import app.image.TvUtils;
import app.model.PageRequest;
import content.ParsedEntry;
import app.ui.UiActionTask;
import app.ui2.BackKeyHandler;

public final class LoadClickListener implements View.OnClickListener {
	public LoadClickListener(HomePage homePage, Context context, TextChip textChip, LinearLayout linearLayout, ParsedEntry homeRow, ApiClient apiClient, LinearLayout rowLayout, ArrayList arrayList, DataHolder dataHolder) {
		this.page = homePage;
		this.context = context;
		this.button = textChip;
		this.container = linearLayout;
		this.item = homeRow;
		this.adapter = apiClient;
		this.layout = rowLayout;
		this.rows = arrayList;
		this.callback = dataHolder;
	}

	@Override
	public final void onClick(View view) {
		TextChip textChip = this.button;
		// Disabling the chip first stops a second click from starting another load while one is
		// running; RowLoadCallback re-enables it when the result arrives.
		textChip.setEnabled(false);
		ParsedEntry homeRow = this.item;
		// refreshKey is the chip's resting label. It goes to RowLoadCallback, which writes it back
		// to the chip after rebuilding the row, and to UiActionTask.
		String str = homeRow.refreshKey;
		textChip.setText("\u52a0\u8f7d\u4e2d");
		ApiClient apiClient = this.adapter;
		// The module's first page again, as many items as the row holds, asked afresh rather than
		// read from the cache.
		BackKeyHandler rowLoader = new BackKeyHandler(apiClient, new PageRequest(homeRow.moduleId, 0, 0, homeRow.items), 3);
		HomePage homePage = this.page;
		Context context = this.context;
		LinearLayout linearLayout = this.container;
		TvUtils.startModuleLoad(linearLayout, rowLoader, new RowLoadCallback(homePage, context, linearLayout, homeRow, this.callback, this.layout, this.rows, textChip, str), new UiActionTask(textChip, str, 17));
	}

	public final Context context;
	public final HomePage page;
	public final TextChip button;
	public final LinearLayout container;
	public final ParsedEntry item;
	public final ApiClient adapter;
	public final LinearLayout layout;
	public final ArrayList rows;
	public final DataHolder callback;

}
