/*
 * Handles a click on one rank chip by making that chip the selected entry in the SampleTable it
 * shares with the panel. It then moves the checked state across the row's chips and re-renders the
 * video list for the new selection. A click on the already selected chip does nothing.
 */
package app.ranking;

import app.model.RankResult;

import app.api.ApiClient;
import app.ui.CachedBitmap;

import audio.table.SampleTable;

import app.text.TextFactory;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class RankingTabListener implements View.OnClickListener {
    public final Context context;
    public final ApiClient api;
    public final LinearLayout container;
    public final int index;
    public final CachedBitmap modeCache;
    public final CachedBitmap rowCache;
    public final SampleTable table;
    public final RankTab tab;
    public final LinearLayout videoList;
    /**
     * Holds the modeIndex the panel passes, the chip's position in the mode row, not the mode
     * value. It is forwarded as renderVideoList's last argument.
     */
    public final int mode;

    public RankingTabListener(RankTab rankTab, SampleTable sampleTable, int index, CachedBitmap rowCache, Context context, ApiClient apiClient, LinearLayout container, LinearLayout videoList, CachedBitmap modeCache, int mode) {
        this.tab = rankTab;
        this.table = sampleTable;
        this.index = index;
        this.rowCache = rowCache;
        this.context = context;
        this.api = apiClient;
        this.container = container;
        this.videoList = videoList;
        this.modeCache = modeCache;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        int current = this.table.size;
        int target = this.index;
        // Skipping here avoids re-rendering the list when the selection would not change.
        if (current == target) {
            return;
        }
        RankResult rankResult = (RankResult) this.table.data;
        if (rankResult.items.isEmpty()) {
            this.table.size = 0;
        } else {
            // Clamped to the item range; for example, with 5 items a target of 7 becomes 4.
            this.table.size = Math.max(0, Math.min(target, rankResult.items.size() - 1));
        }
        ArrayList views = (ArrayList) this.rowCache.views;
        int selected = this.table.size;
        for (int i = 0; i < views.size(); i++) {
            TextFactory.setChecked((View) views.get(i), i == selected);
        }
        // The mode value is read from table.threshold, which is where the panel stored it.
        this.tab.renderVideoList(this.context, this.api, this.container, this.videoList, this.table, this.table.threshold, (LinearLayout) this.modeCache.holder, this.mode);
    }
}
