/*
 * Rebuilds a ranking screen inside the container each time a RankResult arrives through onResult,
 * replacing what was there. With no items it shows a title, a message and a retry chip. Otherwise
 * it builds a title, one rank chip per item, four mode chips and an empty vertical list for
 * RankTab.renderVideoList. A SampleTable made per result is the state shared with every
 * RankingTabListener: data holds the result, threshold the mode, and size the selected rank index.
 * Clicking a mode chip goes through RetryClickListener with that chip's mode. Clicking a rank chip
 * changes the selection and re-renders the list.
 */
package app.ranking;

import models.RankItem;
import app.model.RankResult;

import app.api.ApiClient;
import app.focus2.LinearFocusRequester;
import app.image.LoadErrorListener;
import app.image.TextChip;
import app.ui.CachedBitmap;
import app.ui.MediaHelper;

import audio.table.SampleTable;

import app.text.TextFactory;

import media.ActionAdapter;

import ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class RankingPanel implements LoadErrorListener {
    public final RankTab tab;
    public final Context context;
    public final ApiClient api;
    public final LinearLayout container;
    /**
     * The mode this panel was built for; the mode row is checked against it and every listener
     * receives it.
     */
    public final int mode;

    public RankingPanel(RankTab rankTab, Context context, ApiClient apiClient, LinearLayout linearLayout, int mode) {
        this.tab = rankTab;
        this.context = context;
        this.api = apiClient;
        this.container = linearLayout;
        this.mode = mode;
    }

    /**
     * Treats the result as a RankResult; any other type fails at the cast with a
     * ClassCastException.
     */
    @Override
    public final void onResult(Object result) {
        RankResult rankResult = (RankResult) result;
        LinearLayout container = this.container;
        // Cleared first so that a retry or a second result replaces the previous screen instead of
        // stacking under it.
        container.removeAllViews();
        boolean empty = rankResult.items.isEmpty();
        RankTab tab = this.tab;
        Context context = this.context;
        ApiClient api = this.api;
        int mode = this.mode;
        // The empty branch reuses the full layout's title, lets the message wrap to two lines and
        // adds a 150 by 44 dp chip. It returns early, so none of the rows or listeners below are
        // built.
        if (empty) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(1);
            container.addView(layout, new LinearLayout.LayoutParams(-1, -2));
            TextView title = TextFactory.createTitle(context, "\u6392\u884c\u699c");
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 52.0F));
            titleParams.bottomMargin = ViewUtils.dpToPx(context, 8.0F);
            layout.addView(title, titleParams);
            TextView message = TextFactory.createLabel(context, "\u6682\u65e0\u6392\u884c\u699c\u6570\u636e", 18.0F, -4601894, 0);
            message.setSingleLine(false);
            message.setMaxLines(2);
            layout.addView(message, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 72.0F)));
            View reload = TextFactory.createChip(context, "\u91cd\u65b0\u52a0\u8f7d", 20);
            // The first rank chip gets the same tag in the full layout, so either layout has
            // exactly one chip carrying it.
            reload.setTag("first_content_focus");
            // Retries with this panel's own mode; the last argument is 2 here, while the mode
            // chips pass 1.
            reload.setOnClickListener(new RetryClickListener(tab, context, api, container, mode, 2));
            LinearLayout.LayoutParams reloadParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 150.0F), ViewUtils.dpToPx(context, 44.0F));
            reloadParams.topMargin = ViewUtils.dpToPx(context, 8.0F);
            layout.addView(reload, reloadParams);
            return;
        }
        // Shared by reference with every RankingTabListener, so a selection stored by one click is
        // seen by later clicks. Setting size to 0 makes the first item the selected one.
        SampleTable table = new SampleTable(3);
        table.data = rankResult;
        table.threshold = mode;
        table.size = 0;
        // Position of the current mode in the mode row, first entry if not found.
        int[] modes = {9, 10, 11, 8};
        int modeIndex = 0;
        // For example, mode 11 gives index 2, and a mode outside the row, such as 5, leaves index
        // 0.
        for (int i = 0; i < 4; i++) {
            if (modes[i] == mode) {
                modeIndex = i;
                break;
            }
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        container.addView(layout, new LinearLayout.LayoutParams(-1, -2));
        TextView title = TextFactory.createTitle(context, "\u6392\u884c\u699c");
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 52.0F));
        titleParams.bottomMargin = ViewUtils.dpToPx(context, 8.0F);
        layout.addView(title, titleParams);
        LinearLayout rankRow = new LinearLayout(context);
        rankRow.setOrientation(0);
        ArrayList rankViews = new ArrayList<>();
        List items = ((RankResult) table.data).items;
        int selected = table.size;
        // Chips are added in item order, so chip i stands for item i; that index is what its click
        // listener selects.
        for (int i = 0; i < items.size(); i++) {
            RankItem item = (RankItem) items.get(i);
            int itemMode = table.threshold;
            String fallback = "";
            String label;
            // The label is the trimmed title, else the trimmed name, else the label for the
            // table's mode. For example, a title of spaces and a name of " Top " gives "Top", and
            // a null item skips both and uses the mode label.
            if (item == null) {
                label = "";
            } else {
                label = item.title.trim();
            }
            if (label.isEmpty()) {
                if (item != null) {
                    fallback = item.name.trim();
                }
                if (!fallback.isEmpty()) {
                    label = fallback;
                } else {
                    label = TextFactory.modeLabel(itemMode);
                }
            }
            View chip = TextFactory.createChip(context, label, 20);
            // Only the chip whose index equals table.size starts checked, which is 0 at this
            // point.
            TextFactory.setChecked(chip, i == selected);
            rankViews.add(chip);
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 38.0F));
            chipParams.rightMargin = ViewUtils.dpToPx(context, 6.0F);
            if (i == 0) {
                chip.setTag("first_content_focus");
            }
            rankRow.addView(chip, chipParams);
        }
        // RankingTabListener receives this cache and moves the checked state through its views.
        CachedBitmap rankCache = new CachedBitmap(rankRow, rankViews, 19);
        layout.addView(rankRow, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 48.0F)));
        LinearLayout modeRow = new LinearLayout(context);
        modeRow.setOrientation(0);
        ArrayList modeViews = new ArrayList<>();
        int[] modeValues = {9, 10, 11, 8};
        // The four mode chips keep the fixed order 9, 10, 11, 8. Only the chip equal to this
        // panel's mode starts checked, and none is checked when the mode is not in the list.
        for (int i = 0; i < 4; i++) {
            int value = modeValues[i];
            TextChip chip = TextFactory.createChip(context, TextFactory.modeLabel(value), 20);
            TextFactory.setChecked(chip, value == mode);
            modeViews.add(chip);
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 38.0F));
            chipParams.rightMargin = ViewUtils.dpToPx(context, 6.0F);
            modeRow.addView(chip, chipParams);
        }
        CachedBitmap modeCache = new CachedBitmap(modeRow, modeViews, 19);
        // The holder comes from the cache and goes to key handling and renderVideoList, while
        // modeRow itself is what is added to the layout.
        LinearLayout modeHolder = (LinearLayout) modeCache.holder;
        LinearLayout.LayoutParams modeRowParams = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 48.0F));
        modeRowParams.topMargin = ViewUtils.dpToPx(context, 6.0F);
        layout.addView(modeRow, modeRowParams);
        // Passed to renderVideoList here and again from RankingTabListener on each selection
        // change.
        LinearLayout videoList = new LinearLayout(context);
        videoList.setOrientation(1);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, -2);
        listParams.topMargin = ViewUtils.dpToPx(context, 8.0F);
        layout.addView(videoList, listParams);
        // modeIndex travels with each listener so that re-rendering gets the same mode-row
        // position as the first render.
        for (int i = 0; i < rankViews.size(); i++) {
            View chip = (TextView) rankViews.get(i);
            chip.setOnClickListener(new RankingTabListener(tab, table, i, rankCache, context, api, container, videoList, modeCache, modeIndex));
        }
        // The rank row's key handling receives the tab and the mode cache with the current mode's
        // position. The mode row's handling below receives the rank cache, the table and the video
        // list.
        ViewUtils.setRowKeyListener((LinearLayout) rankCache.holder, new ActionAdapter(5, tab), new FocusRetryAction(modeIndex, 1, modeCache), new MediaHelper(15), new MediaHelper(15));
        int[] modeOrder = {9, 10, 11, 8};
        // modeOrder matches modeValues, so the listener of chip i retries with the mode that chip
        // shows.
        for (int i = 0; i < modeViews.size(); i++) {
            int value = modeOrder[i];
            ((TextView) modeViews.get(i)).setOnClickListener(new RetryClickListener(tab, context, api, container, value, 1));
        }
        ViewUtils.setRowKeyListener(modeHolder, new ActionAdapter(rankCache, table, 10), new LinearFocusRequester(videoList, 7), new MediaHelper(15), new MediaHelper(15));
        // Called last, after both rows and all listeners exist, with the table still selecting
        // index 0.
        tab.renderVideoList(context, api, container, videoList, table, mode, modeHolder, modeIndex);
    }
}
