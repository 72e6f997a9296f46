/*
 * Builds the pages for three tabs chosen by tabType: 0 gives a FavoritePanel, 1 a live
 * ContainerView, and any other value a settings list, with label and subtitle switched the same
 * way. The favorites page is filled asynchronously through TvUtils.startModuleLoad with a
 * CatalogLoader and a ResultHandler. buildFavoriteContent takes a FavoriteResult and lays out
 * action chips, category chips and a poster grid, then wires D-pad navigation between them. The
 * chips lead back into this class through ClickHandler and ActionClickListener. runFavoriteTask
 * clears the panel and runs the given work on a new thread.
 */
package app.focus2;

import com.peldevia.tvbox.R;

import app.account.ui.FocusHandler2;

import app.api.ApiClient;
import app.api.CatalogLoader;

import app.focus.ErrorMessageTask;

import app.home2.ItemPresenter;

import app.image.PosterCardView;
import app.image.TextChip;
import app.image.TvUtils;

import app.ui.MediaHelper;
import app.ui.UiActionTask;

import app.ui2.ContentLoader;
import app.ui2.BackKeyHandler;

import app.model.FavoriteResult;
import app.model.SearchItem;
import model.SettingsGroup;

import player.live.ContainerView;

import ui.ViewUtils;

import app.text.TextFactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class TabPageFactory implements ItemPresenter {
    /**
     * 0 is favorites, 1 is live, and other values are settings; every overridden method switches
     * on it.
     */
    public final int tabType;

    public TabPageFactory(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Width grows from 128 to 172 scaled units once the label has four or more characters; e.g. a
     * two-character label gets 128 and a four-character one 172. Every button gets a 12-unit left
     * gap.
     */
    public static void addActionButton(Context context, LinearLayout layout, TextChip button) {
        int width = 128;
        if (button.getText().toString().length() >= 4) {
            width = 172;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, width), ViewUtils.scaleToScreenWidth(context, 44.0f));
        params.leftMargin = ViewUtils.scaleToScreenWidth(context, 12.0f);
        layout.addView(button, params);
    }

    private void onCancelFavorite() {

    }

    private void onClearFavorites() {

    }

    private void onEditAction() {

    }

    /**
     * Clears the content column and shows a loading status but leaves the header chips in place;
     * requireNonNull stops a null client before any loader is built.
     */
    public static void loadFavorites(Context context, FavoritePanel panel, ApiClient api) {
        LinearLayout content = panel.contentLayout;
        content.removeAllViews();
        TvUtils.showStatus(context, content, "\u52a0\u8f7d\u4e2d");
        Objects.requireNonNull(api);
        TvUtils.startModuleLoad(content, new CatalogLoader(api, 2), new ResultHandler(context, panel, api), new ErrorMessageTask(context, content, 1));
    }

    /**
     * Empties both the content column and the header chips first, so calling it again replaces
     * views instead of duplicating them.
     */
    public static void buildFavoriteContent(Context context, FavoritePanel panel, ApiClient api, FavoriteResult result) {
        ViewGroup content = panel.contentLayout;
        content.removeAllViews();
        LinearLayout actionBar = panel.historyLayout;
        actionBar.removeAllViews();
        TextChip editChip = TextFactory.createChip(context, "\u7f16\u8f91", 16);
        ViewUtils.setScaledTextSize(context, editChip, 23.0f);
        TextChip cancelChip = TextFactory.createChip(context, "\u53d6\u6d88\u6536\u85cf", 16);
        ViewUtils.setScaledTextSize(context, cancelChip, 23.0f);
        TextChip clearChip = TextFactory.createChip(context, "\u6e05\u7a7a\u6536\u85cf", 16);
        ViewUtils.setScaledTextSize(context, clearChip, 23.0f);
        addActionButton(context, actionBar, editChip);
        addActionButton(context, actionBar, cancelChip);
        addActionButton(context, actionBar, clearChip);
        LinearLayout categoryRow = new LinearLayout(context);
        categoryRow.setOrientation(0);
        List<String> labels = result.labels;
        List<SearchItem> items = result.items;
        Iterator<String> labelIterator = labels.iterator();

        // Chips whose label starts with the tested prefix are tagged first_content_focus, so
        // several chips can carry the tag if several labels match.
        while (labelIterator.hasNext()) {
            String label = labelIterator.next();
            View chip = TextFactory.createChip(context, label, 20);
            if (label.startsWith("\u5168\u90e8")) {
                chip.setTag("first_content_focus");
            }

            categoryRow.addView(chip, new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 44.0f)));
        }

        content.addView(categoryRow, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 56.0f)));
        // Width left after the panel's two 62-unit side insets, floored at 1; e.g. with insets of
        // 62 pixels each, a 1920-pixel display leaves 1796, which reaches 1780 and gives 8
        // columns, while anything narrower gives 7.
        int availableWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels - ViewUtils.scaleToScreenWidth(context, 62.0f) - ViewUtils.scaleToScreenWidth(context, 62.0f));
        byte columnCount;
        if (availableWidth >= 1780) {
            columnCount = 8;
        } else {
            columnCount = 7;
        }

        GridLayout grid = TextFactory.createGrid(context, columnCount);
        // One-slot selection shared by every card's FocusHandler2 and the cancel chip's
        // ClickHandler, which reads index 0 only when clicked.
        SearchItem[] selectedItem = new SearchItem[1];

        for (SearchItem item : items) {
            // The count is taken before adding, so getChildAt below returns the card just added.
            int childCount = grid.getChildCount();
            PosterCardView card = new PosterCardView(context, item, 1, 0);
            card.setSearchOrigin(false);
            GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
            TextFactory.setGridCellParams(context, grid, cellParams, availableWidth);
            grid.addView(card, cellParams);
            grid.getChildAt(childCount).setOnFocusChangeListener(new FocusHandler2(selectedItem, item, 3));
        }

        // Seeds the selection so the cancel chip has an item before any card gains focus; with no
        // items it stays null and cancel does nothing.
        if (!items.isEmpty()) {
            selectedItem[0] = items.get(0);
        }

        // set key listeners
        ViewUtils.setRowKeyListener(actionBar, new MediaHelper(15), new BackKeyHandler(categoryRow, grid, 2), new MediaHelper(15), new MediaHelper(15));
        // The category row gets requesters for the action bar and for grid cell 0, and the grid
        // gets a PairFocusRequester covering both the category row and the action bar.
        ViewUtils.setRowKeyListener(categoryRow, new LinearFocusRequester(actionBar, 0), new GridFocusRequester(grid, 0), new MediaHelper(15), new MediaHelper(15));
        ViewUtils.setGridKeyListener(grid, columnCount, new PairFocusRequester(categoryRow, actionBar), null, new MediaHelper(15), new MediaHelper(15));
        // Edit only moves focus to the first grid cell; cancel reads the shared selection, and
        // clear uses ActionClickListener with the same panel and client.
        editChip.setOnClickListener(new GridFocusClickListener(grid, 0));
        cancelChip.setOnClickListener(new ClickHandler(selectedItem, context, panel, api));
        clearChip.setOnClickListener(new ActionClickListener(context, panel, api));
        content.addView(grid, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Clears both content and header chips and shows a loading status before the worker starts;
     * both runnables go to a RunThenPostRunnable on a new named thread, so work in it runs off the
     * calling thread.
     */
    public static void runFavoriteTask(Context context, FavoritePanel panel, Runnable runnable, Runnable runnable1) {
        LinearLayout content = panel.contentLayout;
        content.removeAllViews();
        panel.historyLayout.removeAllViews();
        TvUtils.showStatus(context, content, "加载中");
        Thread worker = new Thread(new RunThenPostRunnable(runnable, content, runnable1, context, 0), "sunshine-favorite-action");
        worker.start();
    }


    @Override
    public final boolean isVisible() {
        switch (this.tabType) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final View createView(Context context, ApiClient api) {
        switch (this.tabType) {
            case 0:
                // The favorites page starts loading as soon as it is built, and this ResultHandler
                // also receives the factory itself.
                FavoritePanel panel = new FavoritePanel(context);
                LinearLayout content = panel.contentLayout;
                TvUtils.showStatus(context, content, "\u52a0\u8f7d\u4e2d");
                Objects.requireNonNull(api);
                TvUtils.startModuleLoad(content, new CatalogLoader(api, 2), new ResultHandler(this, context, panel, api), new ErrorMessageTask(context, content, 3));
                return panel;
            case 1:
                ViewGroup container = new ContainerView(context);
                LinearLayout statusLayout = new LinearLayout(context);
                statusLayout.setOrientation(1);
                // The live page shows a loading status in its own layout inside the container
                // while the CatalogLoader runs.
                TvUtils.showStatus(context, statusLayout, "加载中");
                container.addView(statusLayout, new FrameLayout.LayoutParams(-1, -1));
                Objects.requireNonNull(api);
                TvUtils.startModuleLoad(container, new CatalogLoader(api, 4), new ContentLoader(container, context, api, 2), new UiActionTask(container, context, 18));
                return container;
            default:
                ViewGroup scroll = ViewUtils.createScrollWithTitle(context, "");
                // The scroll's first child is the column that each settings section is appended
                // to.
                ViewGroup column = (LinearLayout) scroll.getChildAt(0);

                // set up settings content
                Object groups = Arrays.asList(
                        new SettingsGroup("更新检查", Arrays.asList("检查更新", "当前版本")),
                        new SettingsGroup("播放设置", Arrays.asList("播放内核 EXO", "硬/软解码", "弹幕设置", "画面比例")),
                        new SettingsGroup("观看缓存", Arrays.asList("清理观看缓存", "代理预加载状态")),
                        new SettingsGroup("UI/语言设置", Arrays.asList("简体中文", "繁体中文", "English")),
                        new SettingsGroup("关于/版本信息", Arrays.asList("关于应用", "版本信息"))
                        );

                // Holds each section's chip row in creation order so keys can move between
                // sections.
                ArrayList rows = new ArrayList();
                Iterator groupIterator = ((List<SettingsGroup>) groups).iterator();

                while (groupIterator.hasNext()) {
                    SettingsGroup group = (SettingsGroup) groupIterator.next();

                    LinearLayout section = new LinearLayout(context);
                    section.setOrientation(1);
                    section.setPadding(ViewUtils.dpToPx(context, 24.0f), ViewUtils.dpToPx(context, 20.0f), ViewUtils.dpToPx(context, 24.0f), ViewUtils.dpToPx(context, 22.0f));
                    section.setBackgroundResource(R.drawable.card_background);

                    TextView titleView = TextFactory.createTextView(context, group.title, 24.0f, -1, 1);
                    section.addView(titleView, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 42.0f)));

                    List entries = group.items;
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(0);

                    Iterator entryIterator = entries.iterator();

                    while (entryIterator.hasNext()) {
                        String entry = (String) entryIterator.next();
                        TextChip chip = TextFactory.createChip(context, entry, 20);
                        // Only this entry gets the first_content_focus tag, so exactly one chip
                        // across all sections carries it.
                        if ("播放内核 EXO".equals(entry)) {
                            chip.setTag("first_content_focus");
                        }

                        row.addView(chip, new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 46.0f)));
                    }

                    // Row of the previous section, or null for the first section.
                    LinearLayout adjacentRow = rows.isEmpty() ? null : (LinearLayout) rows.get(rows.size() - 1);

                    // set up key listeners for up/down navigation between rows
                    ViewUtils.setRowKeyListener(row, new LinearFocusRequester(adjacentRow, 12), new MediaHelper(15), new MediaHelper(15), new MediaHelper(15));
                    // Every earlier row is rewired on each pass so it points to the row before and
                    // after it, with the last one pointing to the new row; e.g. when adding the
                    // third row, row 0 links to row 1 and row 1 now links to the new row.
                    Iterator rowIterator = rows.iterator();

                    while (rowIterator.hasNext()) {
                        LinearLayout existingRow = (LinearLayout) rowIterator.next();
                        // indexOf finds the right position because each section creates a distinct
                        // row object.
                        int index = rows.indexOf(existingRow);
                        LinearLayout previousRow = null;
                        if (index > 0) {
                            previousRow = (LinearLayout) rows.get(index - 1);
                        }

                        if (index + 1 < rows.size()) {
                            // The increment only serves the lookup of the following row; index is
                            // not read again.
                            index++;
                            adjacentRow = (LinearLayout) rows.get(index);
                        } else {
                            adjacentRow = row;
                        }

                        ViewUtils.setRowKeyListener(existingRow, new LinearFocusRequester(previousRow, 13), new LinearFocusRequester(adjacentRow, 14), new MediaHelper(15), new MediaHelper(15));
                    }

                    // Added after the rewiring loop, so the new row never becomes its own
                    // neighbour.
                    rows.add(row);
                    section.addView(row, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 52.0f)));
                    LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(-1, -2);
                    sectionParams.bottomMargin = ViewUtils.dpToPx(context, 18.0f);
                    column.addView(section, sectionParams);
                }

                return scroll;
        }
    }

    @Override
    public final String getLabel() {
        switch (this.tabType) {
            case 0:
                return "\u6536\u85cf";
            case 1:
                return "\u76f4\u64ad";
            default:
                return "\u8bbe\u7f6e";
        }
    }

    @Override
    public final boolean isFocused() {
        // True for favorites and live, false for settings.
        switch (this.tabType) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void release() {
        switch (this.tabType) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final String getSubtitle() {
        switch (this.tabType) {
            case 0:
                return "favorite";
            case 1:
                return "live";
            default:
                return "settings";
        }
    }
}
