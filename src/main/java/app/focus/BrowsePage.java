/*
 * Builds one of two TV pages, chosen by pageKind. Kind 0 is a category browser: rows of filter
 * chips sit above a paged grid of poster cards. Every other kind is a history grid with three
 * action buttons above it. Both pages first show a loading status and start an asynchronous load
 * through TvUtils.startModuleLoad, passing callback objects that hold this page. For the category
 * page, the PageWindow holds the loaded items, the visible window and the pending focus target. It
 * is shared by the FocusScrollView, the key listeners and the load callbacks. renderResults
 * redraws or reuses the grid, appendItems adds cards in batches, and handleKey and
 * handleDpadNavigation move focus by window index.
 */
package app.focus;

import app.focus2.ClickHandler;
import app.focus2.GridFocusRequester;
import app.focus2.GridFocusClickListener;
import app.focus2.RunThenPostRunnable;
import app.focus2.LinearFocusRequester;

import app.api.ApiClient;
import app.api.CatalogLoader;

import app.ui.MediaHelper;

import app.player.FilterClickListener;

import app.history.ui.FocusRunnable;
import app.history.ui.ListCallback;
import app.history.ui.ClearHistoryDialog;

import app.home2.ItemPresenter;
import app.home2.ScreenTask;

import app.input.ActionMapper;

import app.layout.LayoutFactory;

import app.account.ui.ActionClickListener;
import app.account.ui.FocusHandler2;
import app.account.ui.KeyHandler2;

import model.CategoryKey;
import app.model.CategoryResult;
import model.FilterGroup;
import app.model.AudioTrackInfo;
import app.model.SearchItem;

import app.image.TvUtils;

import app.text.TextFactory;

import app.image.FocusMove;
import ui.ViewUtils;
import app.image.MoveCalculator;
import app.image.PosterCardView;
import app.image.TextChip;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page presenter whose behaviour is fixed at construction by pageKind. Every switch below treats 0
 * as the category page and any other value, negatives included, as the history page.
 */
public final class BrowsePage implements ItemPresenter {
    public final int pageKind;
    /**
     * For the category page this must be a ScreenTask: createView and buildCategories cast it, so
     * any other type throws ClassCastException there. The history page never reads it.
     */
    public final Object payload;

    public BrowsePage(int pageKind, Object payload) {
        this.pageKind = pageKind;
        this.payload = payload;
    }

    @Override
    public final String getLabel() {
        switch (pageKind) {
            case 0: return "分类";
            default: return "历史";
        }
    }

    @Override
    public final String getSubtitle() {
        switch (pageKind) {
            case 0: return "category";
            default: return "history";
        }
    }

    @Override
    public final boolean isVisible() {
        switch (pageKind) {
            case 0: return false;
            default: return false;
        }
    }

    /**
     * Only the history page reports true; the category page reports false.
     */
    @Override
    public final boolean isFocused() {
        switch (pageKind) {
            case 0: return false;
            default: return true;
        }
    }

    @Override
    public final View createView(Context context, ApiClient apiClient) {
        switch (pageKind) {
            case 0: {
                // The root is a KeyAwareLayout whose keyHandler is set to the scroll view below,
                // so the two hold references to each other. It stays unfocusable itself;
                // FOCUS_AFTER_DESCENDANTS lets its children take focus first.
                KeyAwareLayout rootHost = new KeyAwareLayout(context);
                rootHost.setOrientation(LinearLayout.VERTICAL);
                rootHost.setClipToPadding(false);
                rootHost.setClipChildren(false);
                rootHost.setFocusable(false);
                rootHost.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                rootHost.setPadding(0, ViewUtils.dpToPx(context, 4f), 0, ViewUtils.dpToPx(context, 24f));
                // The scroll view is created here but not attached yet. buildCategories clears the
                // root, which removes the loading status, and then adds the scroll view below the
                // filter rows.
                FocusScrollView scrollView = new FocusScrollView(context, (ScreenTask) payload, this);
                scrollView.setFillViewport(true);
                scrollView.setClipToPadding(false);
                scrollView.setClipChildren(false);
                scrollView.setFocusable(false);
                scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                scrollView.container = rootHost;
                rootHost.keyHandler = scrollView;
                // The status view occupies the root only until the load result arrives and
                // buildCategories calls removeAllViews.
                TvUtils.showStatus(context, rootHost, "加载中");
                // Loader, success callback and failure task all receive the same root, so
                // whichever finishes replaces the status view in the same container. The integer
                // passed to each picks a variant inside those classes; the category path uses 1
                // throughout.
                TvUtils.startModuleLoad(rootHost, new CatalogLoader(apiClient, 1),
                        new LoadCallback(this, context, apiClient, scrollView, rootHost, 1),
                        new LoadFailedTask(context, rootHost, 1));
                return rootHost;
            }
            default: {
                // For history, the status view and the later card grid go into contentContainer,
                // while renderHistory puts the action buttons into titleActions.
                ClearHistoryDialog panel = new ClearHistoryDialog(context);
                LinearLayout content = panel.contentContainer;
                TvUtils.showStatus(context, content, "加载中");
                // Uses the same loader variant 3 as loadInitial, but with ListCallback variant 1
                // and error variant 6, where loadInitial passes 0 and 4.
                TvUtils.startModuleLoad(content, new CatalogLoader(apiClient, 3),
                        new ListCallback(this, context, panel, apiClient, 1),
                        new ErrorMessageTask(context, content, 6));
                return panel;
            }
        }
    }

    @Override
    public final void release() {
        int kind = this.pageKind;
    }

    /**
     * Reloads the history list into an existing panel. Content is cleared first so the status view
     * does not stack on top of an old grid.
     */
    public void loadInitial(Context context, ClearHistoryDialog panel, ApiClient api) {
        LinearLayout content = panel.contentContainer;
        content.removeAllViews();
        TvUtils.showStatus(context, content, "加载中");
        TvUtils.startModuleLoad(content, new CatalogLoader(api, 3),
                new ListCallback(this, context, panel, api, 0),
                new ErrorMessageTask(context, content, 4));
    }

    /**
     * Rebuilds the whole history panel from entries, which must be AudioTrackInfo objects (the
     * loop casts each one). It can be called repeatedly because both containers are emptied first.
     */
    public void renderHistory(Context context, ClearHistoryDialog panel, ApiClient api, List entries) {
        ViewGroup content = panel.contentContainer;
        content.removeAllViews();
        LinearLayout topRow = panel.titleActions;
        topRow.removeAllViews();
        TextChip editButton = TextFactory.createChip(context, "编辑", 16);
        ViewUtils.setScaledTextSize(context, editButton, 23f);
        TextChip deleteButton = TextFactory.createChip(context, "删除选中", 16);
        ViewUtils.setScaledTextSize(context, deleteButton, 23f);
        TextChip clearButton = TextFactory.createChip(context, "清空历史", 16);
        ViewUtils.setScaledTextSize(context, clearButton, 23f);
        addTopButton(context, topRow, editButton);
        addTopButton(context, topRow, deleteButton);
        addTopButton(context, topRow, clearButton);
        // Width left after two side margins, never below 1. Example: on a 1920 px screen where
        // each margin scales to 62 px, availableW is 1796, which reaches the 1780 threshold and
        // gives 8 columns; narrower screens get 7.
        int availableW = Math.max(1, context.getResources().getDisplayMetrics().widthPixels - ViewUtils.scaleToScreenWidth(context, 62f) - ViewUtils.scaleToScreenWidth(context, 62f));
        int columns = availableW >= 1780 ? 8 : 7;
        GridLayout grid = TextFactory.createGrid(context, columns);
        // One-slot holder shared by every card's focus handler and by the delete button's
        // listener, so delete acts on whichever entry was focused when it is clicked.
        AudioTrackInfo[] focusedEntry = new AudioTrackInfo[1];
        for (AudioTrackInfo entry : (List<AudioTrackInfo>) entries) {
            // The count before adding is the index the new card gets, so getChildAt(beforeCount)
            // returns that card.
            int beforeCount = grid.getChildCount();
            SearchItem item = entry.item;
            PosterCardView card = new PosterCardView(context, item.title, item.topBadge, item.bottomBadge, entry.note, PosterCardView.chooseImageUrl(item, 3), 3, entry.position);
            card.setVodItem(entry.item);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            TextFactory.applyGridParams(context, grid, params, availableW);
            grid.addView(card, params);
            View child = grid.getChildAt(beforeCount);
            child.setOnFocusChangeListener(new FocusHandler2(focusedEntry, entry, 4));
            child.setOnClickListener(new ActionClickListener(this, entry, 1));
        }
        // The first card is marked as the first content view and becomes the default delete
        // target. With no entries there is no card, so the edit button carries the tag instead and
        // focusedEntry stays null.
        if (grid.getChildCount() > 0) {
            grid.getChildAt(0).setTag("first_content_focus");
            if (!entries.isEmpty()) {
                focusedEntry[0] = (AudioTrackInfo) entries.get(0);
            }
        } else {
            editButton.setTag("first_content_focus");
        }
        // The top row gets a focus requester for the grid and the grid gets one for the top row,
        // so vertical key moves can pass focus between the buttons and the cards.
        ViewUtils.setRowKeyListener(topRow, new MediaHelper(15), new GridFocusRequester(grid, 1), new MediaHelper(15), new MediaHelper(15));
        ViewUtils.setGridKeyListener(grid, columns, new LinearFocusRequester(topRow, 1), null, new MediaHelper(15), new MediaHelper(15));
        // The edit button's click listener is a grid focus requester, so clicking it moves focus
        // into the grid.
        editButton.setOnClickListener(new GridFocusClickListener(grid, 1));
        deleteButton.setOnClickListener(new SearchClickListener(this, focusedEntry, context, panel, api));
        clearButton.setOnClickListener(new ClickHandler(this, panel, context, api));
        content.addView(grid, new LinearLayout.LayoutParams(-1, -2));
        // Posted rather than run directly, so the focus task runs after the new grid has been
        // added and gone through layout.
        panel.post(new FocusRunnable(panel, 0));
    }

    /**
     * Empties the panel, shows the loading status and runs action on a new background thread.
     * Because action runs off the UI thread it must not touch views; content, onDone and the
     * context are passed to RunThenPostRunnable along with it.
     */
    public static void runHistoryAction(Context context, ClearHistoryDialog panel, Runnable action, Runnable onDone) {
        LinearLayout content = panel.contentContainer;
        content.removeAllViews();
        panel.titleActions.removeAllViews();
        TvUtils.showStatus(context, content, "加载中");
        new Thread(new RunThenPostRunnable(action, content, onDone, context, 1), "sunshine-history-action").start();
    }

    /**
     * Fills the category root from a load result: data.items holds the filter groups, data.info
     * the starting filter and data.meta the first page of results. An empty group list shows a
     * message and a retry chip instead.
     */
    public void buildCategories(Context context, ApiClient api, FocusScrollView scrollView, KeyAwareLayout rootHost, ResultHolder data) {
        rootHost.removeAllViews();
        List groups = data.items;
        if (groups.isEmpty()) {
            View retry = TextFactory.createChip(context, "重新加载", 20);
            // The retry chip takes the first-content tag, so runPendingLayout below can give it
            // focus if the root is waiting for focus.
            retry.setTag("first_content_focus");
            retry.setOnClickListener(new SearchClickListener(this, context, api, scrollView, rootHost));
            rootHost.removeAllViews();
            TextView emptyLabel = TextFactory.createText(context, "暂无分类配置", 20f, -4601894, android.graphics.Typeface.NORMAL);
            emptyLabel.setGravity(android.view.Gravity.CENTER_VERTICAL);
            rootHost.addView(emptyLabel, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 96f)));
            rootHost.addView(retry, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 150f), ViewUtils.dpToPx(context, 44f)));
            runPendingLayout(retry);
            return;
        }
        // Holds one horizontal row per filter group. It becomes the scroll view's overlay, which
        // resetFocusState hides and makes unfocusable when focus moves into the results.
        LinearLayout filterContent = new LinearLayout(context);
        filterContent.setOrientation(LinearLayout.VERTICAL);
        scrollView.overlay = filterContent;
        rootHost.addView(filterContent, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout browseGrid = new LinearLayout(context);
        browseGrid.setOrientation(LinearLayout.VERTICAL);
        browseGrid.setTag("category_result_host");
        browseGrid.setClipToPadding(false);
        browseGrid.setClipChildren(false);
        // Height 0 with weight 1 makes the scroll view fill whatever height the filter rows leave.
        rootHost.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1f));
        // A ScrollView accepts only one direct child and throws IllegalStateException on a second,
        // so it is emptied before the results host is added.
        scrollView.removeAllViews();
        scrollView.addView(browseGrid, new FrameLayout.LayoutParams(-1, -2));
        CategoryKey initialFilter = data.info;
        // One-slot holder shared by every chip listener and loader. Replacing element 0 changes
        // the filter that all of them see.
        CategoryKey[] currentFilter = new CategoryKey[]{initialFilter};
        // The window starts on the filter that produced data and is primed with the first page of
        // results.
        PageWindow pageState = new PageWindow(initialFilter);
        pageState.applyPage(data.meta);
        // Mutable holders passed to each LoadTask, so a reload can reach the current results host
        // and the last filter row.
        LinearLayout[] resultsRef = new LinearLayout[]{browseGrid};
        LinearLayout[] lastGroupRef = new LinearLayout[]{null};
        final int groupCount = groups.size();
        LinearLayout previousRow = null;
        for (int i = 0; i < groups.size(); i++) {
            FilterGroup group = (FilterGroup) groups.get(i);
            LoadTask loader = new LoadTask(this, resultsRef, group, context, api, scrollView, rootHost, currentFilter, pageState, lastGroupRef);
            LinearLayout row = LayoutFactory.createRow(context, 0, android.view.Gravity.CENTER_VERTICAL);
            List options = group.options;
            TextView title = TextFactory.createText(context, group.title, 23f, -4601894, android.graphics.Typeface.NORMAL);
            ViewUtils.setScaledTextSize(context, title, 23f);
            title.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
            title.setPadding(0, ViewUtils.scaleToScreenWidth(context, 6f), 0, 0);
            row.addView(title, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 60f), ViewUtils.scaleToScreenWidth(context, 48f)));
            View leftSpacer = new View(context);
            row.addView(leftSpacer, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 8f), ViewUtils.scaleToScreenWidth(context, 48f)));
            for (int j = 0; j < options.size(); j++) {
                TextChip chip = TextFactory.createChip(context, (String) options.get(j), 24);
                // The chip's own padding is in device pixels, which leaves a 38-high chip scaled to
                // the screen no room for its text: the text takes the whole height, centred.
                chip.setPaddingDp(14, 0);
                String groupTitle = group.title;
                // The chip shows options.get(j), but selection is decided by valueAt(j), so the
                // label and the compared value can differ.
                String value = group.valueAt(j);
                CategoryKey filter = currentFilter[0];
                // A chip is selected when its value matches the current filter field named by the group title
                TextFactory.setChipSelected(chip,
                        "频道".equals(groupTitle) ? filter.channel.equals(value)
                        : "类型".equals(groupTitle) ? filter.type.equals(value)
                        : "剧情".equals(groupTitle) ? filter.plot.equals(value)
                        : "地区".equals(groupTitle) ? filter.area.equals(value)
                        : "年份".equals(groupTitle) ? filter.year.equals(value)
                        : "语言".equals(groupTitle) ? filter.language.equals(value)
                        : "排序".equals(groupTitle) ? filter.sort.equals(value) : false);
                chip.setOnClickListener(new FilterClickListener(currentFilter, group, j, row, loader));
                // The focus listener receives the group index i, tying the chip to its row
                // position.
                chip.setOnFocusChangeListener(new FocusListener(scrollView, i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context, 38f));
                params.rightMargin = ViewUtils.scaleToScreenWidth(context, 8f);
                // Only the first chip of the first group is tagged, giving the page one default
                // focus target.
                if (i == 0 && j == 0) {
                    chip.setTag("first_content_focus");
                }
                row.addView(chip, params);
            }
            // Captured copies for the key lambda, because i and previousRow change on every loop
            // pass.
            final int groupIndex = i;
            final LinearLayout prevRow = previousRow;
            ScreenTask screenConfig = (ScreenTask) payload;
            // Only visible, focusable children get key handling. The title TextView and the spacer
            // View are not focusable by default, so only the chips are wired.
            for (int k = 0; k < row.getChildCount(); k++) {
                View child = row.getChildAt(k);
                if (child.isFocusable() && child.getVisibility() == LinearLayout.VISIBLE) {
                    // Chips also get a remote key handler built from the same arguments that the
                    // lambda below passes to handleKey.
                    if (child instanceof TextChip) {
                        ((TextChip) child).setRemoteKeyHandler(new SearchResultCallback(row, filterContent, scrollView, rootHost, prevRow, groupIndex, groupCount, child, screenConfig));
                    }
                    child.setOnKeyListener((v, keyCode, event) -> handleKey(row, filterContent, scrollView, rootHost, prevRow, groupIndex, groupCount, child, screenConfig, v, keyCode, event));
                }
            }
            LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 48f));
            groupParams.bottomMargin = ViewUtils.scaleToScreenWidth(context, 6f);
            filterContent.addView(row, groupParams);
            // Chains the rows, so each row knows the row above it. The first row gets null, which
            // makes handleKey run the ScreenTask when up is pressed there.
            previousRow = row;
        }
        // The last filter row is stored in lastGroupRef and passed as header, so moving up out of
        // the results returns focus to that row.
        renderResults(context, api, scrollView, browseGrid, pageState, lastGroupRef[0] = previousRow);
        // The scroll view's parent is the KeyAwareLayout root, so this serves any focus request
        // the root was holding.
        runPendingLayout(scrollView);
    }

    /**
     * Shows state.windowItems() in container. If the current grid already holds a prefix of those
     * items in the same order, compared by id, it is kept: its cards are rebound and the missing
     * ones appended. Otherwise the container is rebuilt with a fresh grid and footer, reusing old
     * cards by id. Example: 16 cards matching the first 16 of 48 items are kept, and 32 more are
     * added in batches.
     */
    public void renderResults(Context context, ApiClient api, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header) {
        GridLayout grid = findGrid(container);
        if (grid != null) {
            List currentItems = state.windowItems();
            // A grid with more cards than the window has items can never be a prefix, so it goes
            // straight to a rebuild.
            if (currentItems != null && grid.getChildCount() <= currentItems.size()) {
                // The existing grid can be kept when every card still shows the same item in the same slot
                boolean sync = true;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View currentChild = grid.getChildAt(i);
                    if (!(currentChild instanceof PosterCardView)) {
                        sync = false;
                        break;
                    }
                    SearchItem existing = ((PosterCardView) currentChild).getVodItem();
                    SearchItem expected = (SearchItem) currentItems.get(i);
                    // A missing item or card item counts as an empty id, so two nulls compare
                    // equal.
                    String existingId = existing == null ? "" : existing.id;
                    String expectedId = expected == null ? "" : expected.id;
                    if (!existingId.equals(expectedId)) {
                        sync = false;
                        break;
                    }
                }
                if (sync) {
                    // The scroll view is repointed at this container, source, pager and header, so
                    // its key handling uses the state that was just rendered.
                    if (scrollView instanceof FocusScrollView) {
                        FocusScrollView keepAliveScroll = (FocusScrollView) scrollView;
                        keepAliveScroll.activeGroup = container;
                        keepAliveScroll.dataSource = api;
                        keepAliveScroll.pager = state;
                        keepAliveScroll.pendingView = header;
                    }
                    List targetItems = state.windowItems();
                    int reuseCount = Math.max(0, Math.min(grid.getChildCount(), targetItems.size()));
                    for (int i = 0; i < reuseCount; i++) {
                        View child = grid.getChildAt(i);
                        // The first-result tag is set on card 0 and cleared on every other card,
                        // which removes tags left from earlier positions.
                        child.setTag(i == 0 ? "category_result_first" : null);
                        bindItem(context, api, scrollView, container, state, header, grid, child);
                    }
                    if (reuseCount < targetItems.size()) {
                        appendItems(context, grid, targetItems, reuseCount, Collections.emptyMap(), new SearchPanelParams(this, grid, context, api, scrollView, container, state, header, 1), new PanelRefreshRunnable(this, context, api, scrollView, container, state, header, 2));
                    }
                    // The reuse path skips the rebuild, so the footer text is refreshed here
                    // instead.
                    updateLoadMoreFooter(context, api, scrollView, container, state, header);
                    return;
                }
            }
        }
        GridLayout previousGrid = grid;
        boolean hadChildren = previousGrid != null;
        // The old grid is detached but still held in previousGrid, so its cards can be moved into
        // the new grid.
        container.removeAllViews();
        // This path always uses 8 columns, matching the row step of 8 used by the navigation code.
        GridLayout newGrid = TextFactory.createGrid(context, 8);
        if (scrollView instanceof FocusScrollView) {
            FocusScrollView controlledScroll = (FocusScrollView) scrollView;
            controlledScroll.activeGroup = container;
            controlledScroll.dataSource = api;
            controlledScroll.pager = state;
            controlledScroll.pendingView = header;
        }
        container.addView(newGrid, new LinearLayout.LayoutParams(-1, -2));
        boolean canLoadMore = state.hasMore || state.hasNextWindow();
        // Footer text has three states: loading, more available (another page or another window),
        // or nothing more. updateLoadMoreFooter uses the same rule.
        TextChip loadMore = TextFactory.createChip(context, state.loading ? "正在加载 48 个....." : (canLoadMore ? "继续下滑加载 48 个....." : "没有更多"), 20);
        loadMore.setPaddingDp(14, 0);
        loadMore.setTag("category_load_more_footer");
        // Not focusable, so D-pad focus stays on the cards; the footer is only reached through its
        // click and key listeners.
        loadMore.setFocusable(false);
        loadMore.setOnClickListener(new PanelClickListener(api, this, state, context, container, header, scrollView));
        loadMore.setOnKeyListener(new KeyHandler2(newGrid, 1));
        LinearLayout.LayoutParams loadMoreParams = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 220f), ViewUtils.scaleToScreenWidth(context, 44f));
        loadMoreParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        container.addView(loadMore, loadMoreParams);
        // Copied so later changes to the window's list do not affect the batches that appendItems
        // posts.
        List remainingItems = new ArrayList(state.windowItems());
        // Cards of the previous grid are reused by item id instead of being recreated
        Map reusableViews;
        // Indexes old cards by item id. Cards without an item or with an empty id are left out and
        // never reused. When two cards share an id, the later one replaces the earlier one in the
        // map.
        if (hadChildren && previousGrid != null) {
            HashMap views = new HashMap();
            reusableViews = views;
            for (int i = 0; i < previousGrid.getChildCount(); i++) {
                View currentChild = previousGrid.getChildAt(i);
                if (currentChild instanceof PosterCardView) {
                    PosterCardView card = (PosterCardView) currentChild;
                    SearchItem item = card.getVodItem();
                    if (item != null) {
                        String id = item.id;
                        if (!id.isEmpty()) {
                            views.put(id, card);
                        }
                    }
                }
            }
        } else {
            reusableViews = Collections.emptyMap();
        }
        appendItems(context, newGrid, remainingItems, 0, reusableViews, new SearchPanelParams(this, newGrid, context, api, scrollView, container, state, header, 0), new PanelRefreshRunnable(this, context, api, scrollView, container, state, header, 0));
    }

    /**
     * Updates only the footer's text and enabled state. If no TextView footer is found it falls
     * back to a full renderResults.
     */
    public void updateLoadMoreFooter(Context context, ApiClient api, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header) {
        if (container == null) {
            return;
        }
        View footer = container.findViewWithTag("category_load_more_footer");
        if (!(footer instanceof TextView)) {
            renderResults(context, api, scrollView, container, state, header);
            return;
        }
        boolean canLoadMore = state.hasMore || state.hasNextWindow();
        ((TextView) footer).setText(state.loading ? "正在加载 48 个....." : (canLoadMore ? "继续下滑加载 48 个....." : "没有更多"));
        footer.setFocusable(false);
        // Disabled when there is neither another page nor another window, so clicks on the no-more
        // footer are not accepted.
        footer.setEnabled(canLoadMore);
    }

    /**
     * Walks up the parents of view and returns the ancestor whose parent is grid, or view itself
     * if it is a direct child. Example: a text view inside a card returns that card. It returns
     * null for a null view or one outside grid.
     */
    public static View findChildOf(GridLayout grid, View view) {
        View current = view;
        while (current != null) {
            if (current.getParent() instanceof View) {
                View parentView = (View) current.getParent();
                if (parentView == grid) return current;
                current = parentView;
            } else {
                current = null;
            }
        }
        return null;
    }

    /**
     * The pending-focus flag is read and cleared before posting, so the focus task runs at most
     * once for each time the flag is set. The flag is the one of the page view that holds child.
     */
    public static void runPendingLayout(View child) {
        View parent = (View) child.getParent();
        if (parent instanceof KeyAwareLayout) {
            KeyAwareLayout host = (KeyAwareLayout) parent;
            boolean shouldFocus = host.needsFocus;
            host.needsFocus = false;
            if (shouldFocus) {
                parent.post(new ViewTask((KeyAwareLayout) parent, 0));
            }
        }
    }

    /**
     * Builds a starting filter from the first option of the channel group and of the sort group;
     * all other fields are empty. If a title appears in several groups, the last group with
     * options wins.
     */
    public static CategoryKey buildFilter(List groups) {
        String channel = "";
        String sort = "";
        for (FilterGroup group : (List<FilterGroup>) groups) {
            String title = group.title;
            List options = group.options;
            if ("频道".equals(title) && !options.isEmpty()) {
                channel = group.valueAt(0);
            } else if ("排序".equals(group.title) && !options.isEmpty()) {
                sort = group.valueAt(0);
            }
        }
        return new CategoryKey(channel, "", "", "", "", "", sort);
    }

    /**
     * Fetches pages one after another with api.fetchCategory, applying each to a fresh window. A
     * null info is replaced with CategoryKey.defaults().
     */
    public static CategoryResult loadAllPages(ApiClient api, CategoryKey info) {
        if (info == null) {
            info = CategoryKey.defaults();
        }
        PageWindow window = new PageWindow(info);
        CategoryResult lastPage = null;
        int page = 1;
        // Keeps fetching pages until 48 items are loaded or the source has no further page
        while (true) {
            // Example: page 1 returns 20 items and the window reports next page 2, so page 2 is
            // fetched. This repeats until the window holds 48, a page is empty, a later window
            // already exists, or nextPage does not go past the current page. That last check stops
            // a loop on a repeated page number.
            CategoryResult result = api.fetchCategory(info, page);
            // A null result on the first request returns an empty result with page 1. On a later
            // request it keeps the previous page as lastPage.
            if (result == null) {
                break;
            }
            window.applyPage(result);
            if (window.canLoadMore() && !window.hasNextWindow() && window.currentWindow().size() < 48 && !result.items.isEmpty()) {
                int nextPage = window.nextPage;
                if (nextPage > page) {
                    page = nextPage;
                    lastPage = result;
                    continue;
                }
            }
            lastPage = result;
            break;
        }
        if (lastPage == null) {
            return new CategoryResult(Collections.EMPTY_LIST, 1, 0, 0);
        }
        // window.items is cast to ArrayList, so PageWindow must store its items in one; the result
        // gets its own copy.
        ArrayList items = new ArrayList<>(Collections.unmodifiableList((ArrayList) window.items));
        // Page is at least 1, page count and total at least 0, whatever the last page reported.
        return new CategoryResult(items, Math.max(1, lastPage.page), Math.max(0, lastPage.pageCount), Math.max(0, lastPage.total));
    }

    /**
     * Adds items from index on in batches of 12, then runs completedTask. Example: 30 items from 0
     * add 0–11 now, 12–23 and 24–29 in two later posts, and completedTask runs after the third
     * batch. An index at or past the end runs completedTask at once.
     */
    public void appendItems(Context context, GridLayout grid, List items, int index, Map reusable, SearchPanelParams panel, Runnable completedTask) {
        if (index >= items.size()) {
            completedTask.run();
            return;
        }
        int batchSize = Math.max(1, 12);
        int endIndex = Math.min(items.size(), batchSize + index);
        for (int i = index; i < endIndex; i++) {
            SearchItem item = (SearchItem) items.get(i);
            // remove takes the card out of the map, so one old card is reused for at most one
            // item.
            PosterCardView card = item == null || reusable == null ? null : (PosterCardView) reusable.remove(item.id);
            if (card == null) {
                card = new PosterCardView(context, item, 1, 0);
                card.setSearchOrigin(false);
            }
            // A view can have only one parent and addView throws otherwise, so a reused card is
            // detached from its old grid first.
            if (card.getParent() instanceof ViewGroup) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Grid parameters are always computed for a width of 1864, unlike renderHistory, which
            // measures the screen.
            TextFactory.applyGridParams(context, grid, params, 1864);
            grid.addView(card, params);
            // The card just added is the last child; it gets the first-result tag handling and its
            // listeners through bindItem.
            if (grid.getChildCount() > 0) {
                View child = grid.getChildAt(grid.getChildCount() - 1);
                switch (panel.columns) {
                    case 0:
                        // This branch tags grid child 0 on every card added. The other branch tags
                        // the new card only if it sits at index 0 and clears the tag otherwise.
                        if (panel.grid.getChildCount() > 0) {
                            panel.grid.getChildAt(0).setTag("category_result_first");
                        }
                        panel.host.bindItem(panel.context, panel.listener, panel.scrollView, panel.container, panel.state, panel.header, panel.grid, child);
                        break;
                    default:
                        child.setTag(panel.grid.indexOfChild(child) == 0 ? "category_result_first" : null);
                        panel.host.bindItem(panel.context, panel.listener, panel.scrollView, panel.container, panel.state, panel.header, panel.grid, child);
                        break;
                }
            }
        }
        if (endIndex >= items.size()) {
            completedTask.run();
            return;
        }
        // Remaining items are added in later batches so the UI thread is not blocked
        grid.post(() -> appendItems(context, grid, items, endIndex, reusable, panel, completedTask));
    }

    /**
     * Wires a result card: focus listeners keep the scroll position and the PageWindow in step,
     * and one KeyNavListener handles D-pad keys. For views other than PosterCardView,
     * setOnFocusChangeListener keeps only one listener, so when both blocks run only the state
     * listener remains.
     */
    public void bindItem(Context context, ApiClient api, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header, GridLayout grid, View child) {
        if (scrollView != null && container != null && child != null) {
            if (scrollView instanceof FocusScrollView) {
                ((FocusScrollView) scrollView).activeGroup = container;
            }
            if (child instanceof PosterCardView) {
                ((PosterCardView) child).addFocusListener(new ChildFocusListener(scrollView, container, 0));
            } else {
                child.setOnFocusChangeListener(new FocusHandler2(scrollView, container, 1));
            }
        }
        if (state != null && child != null) {
            if (child instanceof PosterCardView) {
                ((PosterCardView) child).addFocusListener(new ChildFocusListener(grid, state, 1));
            } else {
                child.setOnFocusChangeListener(new FocusHandler2(grid, state, 2));
            }
        }
        KeyNavListener keyNavigationListener = new KeyNavListener(this, grid, context, api, scrollView, container, state, header);
        child.setOnKeyListener(keyNavigationListener);
        // The key listener is also set on every focusable descendant, so keys reach it whichever
        // inner view of the card holds focus.
        if (child instanceof ViewGroup) {
            setKeyListenerRecursive((ViewGroup) child, keyNavigationListener);
        }
    }

    /**
     * Chooses between advancing the window and fetching a page. If no fetch is possible but a next
     * window exists, or a next window exists and no prefetch is due, it advances, rerenders and
     * selects targetIndex - 8. Example: target 45 selects 37. Otherwise it fetches, or returns
     * when nothing more can be loaded.
     */
    public void loadMoreOrScroll(Context context, ApiClient api, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header, int targetIndex) {
        if (!state.canLoadMore() && state.hasNextWindow()) {
            state.advance();
            renderResults(context, api, scrollView, container, state, header);
            GridLayout grid = findGrid(container);
            int pageSize = Math.max(1, 8);
            selectIndex(scrollView, container, state, grid, Math.max(0, Math.max(0, targetIndex) - pageSize));
            return;
        }
        if (!state.canLoadMore()) {
            return;
        }
        if (state.hasNextWindow() && state.shouldPrefetch()) {
            loadNextPage(context, api, scrollView, container, state, header, targetIndex);
            return;
        }
        if (state.hasNextWindow() && !state.shouldPrefetch()) {
            state.advance();
            renderResults(context, api, scrollView, container, state, header);
            GridLayout grid = findGrid(container);
            int pageSize = Math.max(1, 8);
            selectIndex(scrollView, container, state, grid, Math.max(0, Math.max(0, targetIndex) - pageSize));
            return;
        }
        loadNextPage(context, api, scrollView, container, state, header, targetIndex);
    }

    /**
     * Records the window size before loading, sets loading and refreshes the footer to its loading
     * text, then loads through PanelDataSupplier. The success callback receives targetIndex and
     * loadedBefore.
     */
    public void loadNextPage(Context context, ApiClient api, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header, int targetIndex) {
        int loadedBefore = state.currentWindow().size();
        state.loading = true;
        updateLoadMoreFooter(context, api, scrollView, container, state, header);
        TvUtils.startModuleLoad(container, new PanelDataSupplier(api, state, 0),
                new SearchResultCallback(this, state, targetIndex, loadedBefore, context, api, scrollView, container, header),
                new PanelRefreshRunnable(api, this, state, context, container, header, scrollView));
    }

    /**
     * Handles a D-pad key on a result card and returns true when the key is consumed. It first
     * decides which index counts as current, then asks MoveCalculator for a target within the
     * window, with 8 cards per row. Only when no target exists does it handle loading further
     * items or leaving the grid.
     */
    public boolean handleDpadNavigation(Context context, ApiClient api, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header, GridLayout grid, View sourceView, int direction) {
        // -1 when sourceView is a nested view rather than a direct grid child.
        int index = grid.indexOfChild(sourceView);
        View currentFocus = findChildOf(grid, grid.findFocus());
        int nextIndex = -1;
        int currentIndex = currentFocus == null ? -1 : grid.indexOfChild(currentFocus);
        boolean hasValidFocused = currentIndex >= 0 && currentFocus != null && currentFocus.hasFocus();
        // totalCount is at least 0 only while a selection made by selectIndex has not yet settled;
        // focusAndScroll resets it to -1 once focus lands. During that time the stored index is
        // trusted over the view that currently has focus.
        boolean hasStableTarget = state != null && state.totalCount >= 0;
        View candidate;
        if (hasValidFocused && !hasStableTarget) {
            candidate = currentFocus;
            index = currentIndex;
        } else {
            candidate = sourceView;
        }
        // When neither the source nor the focused view is a grid child, focus goes to the first
        // card.
        if (index < 0) {
            if (currentIndex < 0) {
                selectClamped(container, grid, state);
                return true;
            }
        } else {
            currentFocus = candidate;
            currentIndex = index;
        }
        int totalSize = state == null ? grid.getChildCount() : state.currentWindow().size();
        int committedIndex = state == null ? -1 : state.focusedIndex;
        // The last selected window index (focusedIndex) replaces the current index when no card
        // really has focus or a selection is still pending. validIndex maps it to a grid child.
        if ((!hasValidFocused || hasStableTarget) && committedIndex >= 0 && committedIndex < totalSize) {
            int committedWindowIndex = state.validIndex(committedIndex);
            if (committedWindowIndex >= 0 && committedWindowIndex < grid.getChildCount()) {
                currentFocus = grid.getChildAt(committedWindowIndex);
            }
            currentIndex = committedIndex;
        }
        int pageSize = Math.max(1, 8);
        FocusMove move = new MoveCalculator(totalSize, currentIndex, pageSize).resolveMove(direction);
        if (move.hasTarget()) {
            selectIndex(scrollView, container, state, grid, move.targetIndex);
            return true;
        }
        int edge = ActionMapper.ordinal(move.boundary);
        // Every boundary ordinal except 2 is consumed inside this block; only ordinal 2 reaches
        // the upward handling below.
        if (edge != 2) {
            // Moving down past the last row loads or shows further items
            if (edge == 3) {
                int maxIndex = state.currentWindow().size();
                if (maxIndex > 0) {
                    int candidateIndex = Math.max(0, currentIndex) + Math.max(1, 8);
                    if (candidateIndex >= maxIndex) {
                        candidateIndex = Math.max(0, maxIndex - 1);
                    }
                    if (candidateIndex != currentIndex) {
                        nextIndex = candidateIndex;
                    }
                }
                if (nextIndex >= 0) {
                    state.currentWindow().size();
                }
                // Asks for one row further. Example: current 44 passes 52 as the target to
                // loadMoreOrScroll.
                if (state.hasMore || state.hasNextWindow()) {
                    int base = Math.max(0, currentIndex);
                    loadMoreOrScroll(context, api, scrollView, container, state, header, Math.max(1, 8) + base);
                    return true;
                }
                // With nothing more to load, focus stays on the current card so the key cannot
                // carry it out of the grid. While a load is running the key is simply consumed.
                if (!state.loading) {
                    View currentChild = findChildOf(grid, currentFocus);
                    if (currentChild != null && grid.indexOfChild(currentChild) >= 0) {
                        currentChild.requestFocus();
                        return true;
                    }
                    selectClamped(container, grid, null);
                    return true;
                }
            }
            return true;
        }
        // With at least 8 cards before it, focus moves up one row. Example: 12 selects 4.
        if (currentIndex >= 8) {
            selectIndex(scrollView, container, state, grid, currentIndex - 8);
            return true;
        }
        int committedOffset = state.committedOffset;
        // Moving up past the first row shows the previous window when there is one
        if (committedOffset > 0) {
            // Example: offset 16 and current index 3 keep column 3, move the offset to 8,
            // rerender, and select index 3, clamped to the new window's last index.
            int targetRow = Math.max(0, Math.min(Math.max(0, currentIndex), 7));
            state.committedOffset = state.offset = Math.max(0, state.offset - Math.max(1, 8));
            state.updateFocusIndex();
            renderResults(context, api, scrollView, container, state, header);
            int targetIndex = Math.max(0, Math.min(targetRow, Math.max(0, state.currentWindow().size() - 1)));
            selectIndex(scrollView, container, state, findGrid(container), targetIndex);
            return true;
        }
        // Without a header row there is nowhere above to go, so false lets the caller handle the
        // key.
        if (committedOffset > 0 || header == null) {
            return false;
        }
        if (scrollView != null) {
            ViewUtils.scaleToScreenWidth(scrollView.getContext(), 54f);
            if (scrollView.getScrollY() != 0) {
                scrollView.scrollTo(0, 0);
            }
        }
        // Clears the whole selection, so no pending target survives after focus leaves the grid.
        state.hasTarget = false;
        state.focusedIndex = -1;
        state.pendingIndex = -1;
        state.totalCount = -1;
        state.markedIndex = -1;
        // Focus returns to the filter rows above the results
        if (scrollView instanceof FocusScrollView) {
            FocusScrollView filterScroll = (FocusScrollView) scrollView;
            filterScroll.setOverlayHidden(false);
            setChildrenFocusable(filterScroll.overlay, true);
        } else {
            ViewGroup sibling = header.getParent() instanceof ViewGroup
                ? (ViewGroup) header.getParent()
                : null;
            setChildrenFocusable(sibling, true);
        }
        // Focus goes to the first focusable chip of the header, which buildCategories set to the
        // last filter row.
        requestFocusAt(header, 0);
        return true;
    }

    /**
     * Key handler for filter chips. Only ACTION_DOWN (0) is handled. Direction codes come from
     * keyCodeToDirection: 1 left, 2 right, 3 up, 4 down. Up and down move between rows by nearest
     * column, the last row passes down into the results, and left and right move within a row.
     */
    public static boolean handleKey(LinearLayout row, LinearLayout filterContent, FocusScrollView scrollView, KeyAwareLayout rootHost, LinearLayout previousRow, int groupIndex, int groupCount, View child, ScreenTask screenConfig, View v, int keyCode, KeyEvent event) {
        BrowsePage page = scrollView.helper;
        if (event.getAction() == 0) {
            int direction = keyCodeToDirection(keyCode);
            // True for down on the last or only filter row. That key skips the forwarding below so
            // it can enter the results.
            boolean atLastFilterGroup = direction == 4 && (groupCount > 1 && groupIndex >= 0 && groupIndex < groupCount - 1 ? groupIndex + 1 : -1) < 0;
            if (!atLastFilterGroup && ViewUtils.isSupportedType(direction, TextFactory.isConfirmKey(keyCode))) {
                boolean handled;
                PageWindow state;
                // While a results selection is pending, the scroll view handles the key first, and
                // the chip logic runs only if it declines.
                if (scrollView.activeGroup != null && (state = scrollView.pager) != null && state.hasTarget && ViewUtils.isSupportedType(keyCodeToDirection(keyCode), TextFactory.isConfirmKey(keyCode))) {
                    handled = scrollView.handleNavigationKey(keyCode);
                } else {
                    handled = false;
                }
                if (handled) {
                    return true;
                }
            }
            if (TextFactory.isConfirmKey(keyCode)) {
                v.performClick();
                return true;
            }
            if (direction == 0) {
                return false;
            }
            if (direction == 3 || direction == 4) {
                int currentIndex = indexOfFocusable(row, child);
                if (direction == 3) {
                    // Up from the first row runs the ScreenTask payload; with no payload the key
                    // is not consumed.
                    if (previousRow == null) {
                        if (screenConfig == null) {
                            return false;
                        }
                        screenConfig.run();
                        return true;
                    }
                    return focusNearestColumn(previousRow, child, currentIndex);
                }
                int nextGroup = groupCount > 1 && groupIndex >= 0 && groupIndex < groupCount - 1 ? groupIndex + 1 : -1;
                if (nextGroup >= 0 && nextGroup < filterContent.getChildCount()) {
                    View nextRow = filterContent.getChildAt(nextGroup);
                    // Returns false when the next row is not a LinearLayout or no chip in it
                    // accepts focus.
                    if (!(nextRow instanceof LinearLayout) || !focusNearestColumn((LinearLayout) nextRow, child, currentIndex)) {
                        return false;
                    }
                } else {
                    // Below the last filter row focus moves into the results
                    View host = rootHost.findViewWithTag("category_result_host");
                    LinearLayout browseGrid = host instanceof LinearLayout ? (LinearLayout) host : null;
                    if (page != null) {
                        PageWindow pageState = scrollView.pager;
                        if (pageState != null && scrollView.dataSource != null && browseGrid != null) {
                            // Clears any old selection and selects window index 0 of the results
                            // through selectIndex.
                            pageState.hasTarget = false;
                            pageState.focusedIndex = -1;
                            pageState.pendingIndex = -1;
                            pageState.totalCount = -1;
                            pageState.markedIndex = -1;
                            GridLayout gridAfter = findGrid(browseGrid);
                            scrollView.getContext();
                            selectIndex(scrollView, browseGrid, scrollView.pager, gridAfter, 0);
                            return true;
                        }
                    }
                    // Fallback without a page or pager: scroll to the top, hide and lock the
                    // filters, then post a focus task on the results host. With no host the key is
                    // still consumed by the return after this block.
                    scrollView.scrollTo(0, 0);
                    resetFocusState(scrollView);
                    if (browseGrid != null) {
                        browseGrid.post(new IndexedRunnable(0, 0, browseGrid));
                        return true;
                    }
                }
            } else {
                int childIndex = indexOfFocusable(row, v);
                int focusableCount = countFocusable(row);
                FocusMove move;
                // A move within the row: side 1 goes to the next focusable chip and side 0 to the
                // previous one. The ends of the row and any other side are boundaries, which
                // return false so the system can search for focus.
                if (focusableCount > 0 && childIndex >= 0 && childIndex < focusableCount) {
                    int side = ActionMapper.ordinal(direction);
                    if (side != 0) {
                        if (side != 1) {
                            move = FocusMove.ofBoundary(direction);
                        } else if (childIndex < focusableCount - 1) {
                            move = FocusMove.ofTarget(childIndex + 1);
                        } else {
                            move = FocusMove.ofBoundary(direction);
                        }
                    } else if (childIndex > 0) {
                        move = FocusMove.ofTarget(childIndex - 1);
                    } else {
                        move = FocusMove.ofBoundary(direction);
                    }
                } else {
                    move = FocusMove.ofBoundary(direction);
                }
                if (!move.hasTarget()) return false;
                View target = getFocusableAt(row, move.targetIndex);
                if (target == null || !target.requestFocus()) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Selects the first card. wantedIndex works out to 0 for a non-empty window and -1 for an
     * empty one, and the clamp then yields 0 in both cases. The index is stored in state and a
     * focus task is posted on the container.
     */
    public static void selectClamped(LinearLayout container, GridLayout grid, PageWindow state) {
        if (grid.getChildCount() <= 0) {
            return;
        }
        int wantedIndex = 0;
        if (state != null) {
            int currentSize = state.windowItems().size();
            wantedIndex = currentSize <= 0 ? -1 : Math.max(0, Math.min(0, currentSize - 1));
        }
        int index = Math.max(0, Math.min(wantedIndex, grid.getChildCount() - 1));
        if (state != null) {
            state.setTargetIndex(index);
        }
        if (container != null) {
            container.post(new IndexedRunnable(index, 0, container));
        }
    }

    /**
     * Scrolls child into view and focuses it, unless a newer selection has changed focusedIndex.
     * If focus fails or lands elsewhere, another attempt is posted with the same arguments. Once
     * focus lands, the pending markers are cleared when they still describe this child.
     */
    public static void focusAndScroll(ScrollView scrollView, LinearLayout container, PageWindow state, GridLayout grid, View child, int index) {
        if (container == null || child == null || grid.indexOfChild(child) < 0) {
            return;
        }
        if (state != null && state.focusedIndex != index) {
            return;
        }
        scrollToChild(scrollView, container, child);
        if (!child.requestFocus() || findChildOf(grid, grid.findFocus()) != child) {
            // Focus did not land yet, so it is retried after the next layout pass
            if (state == null || state.focusedIndex == index) {
                container.post(new SearchResultRunnable(scrollView, container, state, grid, child, index));
            }
            return;
        }
        boolean noPendingOldScroll = false;
        if (state != null) {
            int currentIndex = grid.indexOfChild(child);
            noPendingOldScroll = state.totalCount == currentIndex && (index < 0 || state.markedIndex == index);
        }
        if (noPendingOldScroll) {
            state.totalCount = -1;
            state.markedIndex = -1;
        }
    }

    /**
     * Focuses the visible, focusable child of root whose horizontal centre on screen is closest to
     * ref's. Example: ref centre 400 and centres 120, 380, 560 pick index 1. Ties go to the
     * earlier child. If ref is not laid out yet, or the request fails, it falls back to
     * requestFocusAt with focusableIndex. A null root returns false.
     */
    public static boolean focusNearestColumn(LinearLayout root, View ref, int focusableIndex) {
        if (root == null || !ref.isLaidOut()) {
            return requestFocusAt(root, focusableIndex);
        }
        int[] loc = new int[2];
        ref.getLocationOnScreen(loc);
        int refCenter = loc[0] + ref.getWidth() / 2;
        int count = countFocusable(root);
        if (count <= 0) return false;
        int[] centers = new int[count];
        int fi = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View c = root.getChildAt(i);
            if (c.isFocusable() && c.getVisibility() == 0) {
                int[] loc2 = new int[2];
                c.getLocationOnScreen(loc2);
                centers[fi++] = loc2[0] + c.getWidth() / 2;
            }
        }
        int bestIdx = -1;
        int minDiff = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int diff = Math.abs(centers[i] - refCenter);
            if (diff < minDiff) {
                minDiff = diff;
                bestIdx = i;
            }
        }
        if (bestIdx < 0) {
            return requestFocusAt(root, focusableIndex);
        }
        View target = getFocusableAt(root, bestIdx);
        return target != null && target.requestFocus() || requestFocusAt(root, focusableIndex);
    }

    /**
     * Position of view among the visible, focusable children only, so titles and spacers are not
     * counted; -1 when it is not one of them.
     */
    public static int indexOfFocusable(LinearLayout column, View view) {
        int index = 0;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (!child.isFocusable() || child.getVisibility() != 0) continue;
            if (child == view) return index;
            index++;
        }
        return -1;
    }

    public static int countFocusable(LinearLayout column) {
        int count = 0;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child.isFocusable() && child.getVisibility() == 0) count++;
        }
        return count;
    }

    /**
     * Inverse of indexOfFocusable: returns the index-th visible focusable child, or null when
     * there are fewer.
     */
    public static View getFocusableAt(LinearLayout column, int index) {
        int current = 0;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (!child.isFocusable() || child.getVisibility() != 0) continue;
            if (current == index) return child;
            current++;
        }
        return null;
    }

    /**
     * Clamps index into the focusable range. Example: 5 with 3 focusable children targets index 2.
     * If that view refuses focus, each focusable child is tried in order.
     */
    public static boolean requestFocusAt(LinearLayout column, int index) {
        if (column == null) return false;
        int count = countFocusable(column);
        int target = count <= 0 ? -1 : Math.max(0, Math.min(index, count - 1));
        if (target < 0) return false;
        View targetView = getFocusableAt(column, target);
        if (targetView != null && targetView.requestFocus()) return true;
        for (int i = 0; i < column.getChildCount(); i++) {
            View fallback = column.getChildAt(i);
            if (fallback.isFocusable() && fallback.getVisibility() == 0 && fallback.requestFocus()) return true;
        }
        return false;
    }

    /**
     * Returns the first direct GridLayout child, or null. parent must not be null.
     */
    public static GridLayout findGrid(LinearLayout parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof GridLayout) return (GridLayout) child;
        }
        return null;
    }

    /**
     * Sets listener only on focusable descendants, at any depth.
     */
    public static void setKeyListenerRecursive(ViewGroup group, KeyNavListener listener) {
        if (group == null) return;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isFocusable()) child.setOnKeyListener(listener);
            if (child instanceof ViewGroup) setKeyListenerRecursive((ViewGroup) child, listener);
        }
    }

    /**
     * Only TextChip descendants change focusability. When disabling, the group also blocks focus
     * to all its descendants.
     */
    public static void setChildrenFocusable(ViewGroup group, boolean focusable) {
        if (group == null) return;
        for (int i = 0; i < group.getChildCount(); i++) setFocusableRecursive(group.getChildAt(i), focusable);
        group.setDescendantFocusability(focusable ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public static void setFocusableRecursive(View view, boolean focusable) {
        if (view == null) return;
        // Touch-mode focus is turned off in both cases, so chips never take focus from a touch.
        if (view instanceof TextChip) { view.setFocusable(focusable); view.setFocusableInTouchMode(false); }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setFocusableRecursive(group.getChildAt(i), focusable);
        }
    }

    /**
     * Scrolls vertically so child stays inside the view with a top margin of 8 and a bottom margin
     * of 28 (scaled). Example: scrollY 0, height 600 and a child from 700 to 900 with a 28 px
     * margin scroll to 328. Nothing happens unless all three views are attached.
     */
    public static void scrollToChild(ScrollView scrollView, View root, View child) {
        if (!scrollView.isAttachedToWindow() || !root.isAttachedToWindow() || child == null || !child.isAttachedToWindow()) return;
        int childTop = child.getTop();
        View cur = child;
        // Adds parent offsets up to the scroll view. The loop stops at root without adding root's
        // own top, so positions are measured from root.
        while (cur.getParent() instanceof View && cur.getParent() != scrollView) {
            cur = (View) cur.getParent();
            if (cur == root) break;
            childTop += cur.getTop();
        }
        int topOffset = ViewUtils.scaleToScreenWidth(scrollView.getContext(), 8f);
        int bottomOffset = ViewUtils.scaleToScreenWidth(scrollView.getContext(), 28f);
        int scrollY = scrollView.getScrollY();
        int targetY = scrollY;
        if (childTop < scrollY + topOffset) {
            targetY = Math.max(0, childTop - topOffset);
        } else {
            int childBottom = childTop + child.getHeight();
            int visibleBottom = scrollY + scrollView.getHeight();
            if (childBottom > visibleBottom - bottomOffset) targetY = Math.max(0, childBottom - scrollView.getHeight() + bottomOffset);
        }
        if (targetY != scrollView.getScrollY()) scrollView.scrollTo(0, targetY);
    }

    /**
     * The codes used by handleKey and the navigation helpers: 1 left, 2 right, 3 up, 4 down, 0 for
     * any other key.
     */
    public static int keyCodeToDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: return 4;
            case KeyEvent.KEYCODE_DPAD_UP: return 3;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 1;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 2;
            default: return 0;
        }
    }

    /**
     * Also true when child is ancestor itself.
     */
    public static boolean isDescendantOf(View child, View ancestor) {
        View cur = child;
        while (cur != null) { if (cur == ancestor) return true;
            cur = cur.getParent() instanceof View ? (View) cur.getParent() : null; }
        return false;
    }

    /**
     * Called when focus enters the results. It makes the filter chips unfocusable and hides the
     * overlay, so D-pad moves cannot jump back into the filters.
     */
    public static void resetFocusState(ScrollView scrollView) {
        if (scrollView instanceof FocusScrollView) {
            FocusScrollView fs = (FocusScrollView) scrollView;
            setChildrenFocusable(fs.overlay, false);
            fs.setOverlayHidden(true);
        }
    }

    /**
     * index is a position in the current window. validIndex maps it to a grid child index. If the
     * grid or that child does not exist yet, for example while batches are still being added, the
     * selection is stored and posted through scheduleSelect. Otherwise the pending fields are set
     * and focusAndScroll runs. Example: offset 16 and index 5 give pendingIndex 21.
     */
    public static void selectIndex(ScrollView scrollView, LinearLayout container, PageWindow state, GridLayout grid, int index) {
        state.currentWindow().size();
        GridLayout actualGrid = grid == null ? findGrid(container) : grid;
        if (actualGrid == null) {
            scheduleSelect(state, state.validIndex(index), index, container, scrollView);
            return;
        }
        int validIndex = state.validIndex(index);
        if (validIndex < 0 || validIndex >= actualGrid.getChildCount()) {
            resetFocusState(scrollView);
            scheduleSelect(state, validIndex, index, container, scrollView);
            return;
        }
        View child = actualGrid.getChildAt(validIndex);
        state.totalCount = Math.max(0, validIndex);
        state.markedIndex = index < 0 ? -1 : index;
        if (index >= 0) {
            state.focusedIndex = index;
            state.pendingIndex = state.offset + index;
            state.hasTarget = true;
        }
        state.setTargetIndex(index);
        resetFocusState(scrollView);
        focusAndScroll(scrollView, container, state, actualGrid, child, index);
    }

    /**
     * Does nothing for a missing container or a negative target. Otherwise it records the same
     * pending fields as selectIndex and posts ScrollToRunnable to finish the selection after
     * layout.
     */
    public static void scheduleSelect(PageWindow state, int targetIndex, int committedIndex, LinearLayout container, ScrollView scrollView) {
        if (container == null || targetIndex < 0) return;
        if (state != null) {
            state.totalCount = Math.max(0, targetIndex);
            state.markedIndex = committedIndex < 0 ? -1 : committedIndex;
            if (committedIndex >= 0) {
                state.focusedIndex = committedIndex;
                state.pendingIndex = state.offset + committedIndex;
                state.hasTarget = true;
            }
        }
        container.post(new ScrollToRunnable(state, targetIndex, committedIndex, container, scrollView));
    }

    /**
     * Labels of 4 or more characters get the wider 172 size, shorter ones 128. Example: the
     * 2-character edit label is narrow, while the two 4-character delete and clear labels are
     * wide.
     */
    public static void addTopButton(Context context, LinearLayout row, TextChip button) {
        int buttonW = button.getText().toString().length() >= 4
            ? ViewUtils.scaleToScreenWidth(context, 172f)
            : ViewUtils.scaleToScreenWidth(context, 128f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonW, ViewUtils.scaleToScreenWidth(context, 44f));
        params.leftMargin = ViewUtils.scaleToScreenWidth(context, 12f);
        row.addView(button, params);
    }

    private final void clearCache() {
    }

    private final void clearListeners() {
    }
}
