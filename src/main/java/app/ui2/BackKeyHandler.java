/*
 * Acts as a general-purpose callback that holds two untyped references and a kind code while
 * implementing several listener interfaces at once. Each interface method casts state and context
 * to the types it expects, so whoever constructs an instance must pair the values with the method
 * that will later be invoked. onResult builds the home screen header from a list of channel
 * entries and then shows either the home page or the auth page. isAtEdge and run branch on kind,
 * to move focus or to perform blocking data loads. The remaining methods forward the stored values
 * to a player listener or dispatcher.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevia.tvbox.MainActivity;

import app.home2.HomeLayout;
import app.home2.ClickAction;
import app.home2.KeyAction;
import app.home2.ScreenTask;
import app.home2.FocusBorderLayout;
import app.home2.CheckmarkView;
import app.home2.CircleImageView;
import app.account.ui.KeyHandler2;
import app.account.ui.ActionClickListener;
import app.profile.ClipOutlineProvider;
import app.image.TextChip;
import app.image.TvUtils;
import app.image.ResultSupplier;
import app.image.FocusBoundary;
import app.image.LoadErrorListener;
import app.player.PlayerModuleView;
import app.player.SelectionListener;
import app.api.ApiClient;
import app.api.VodRequestTask;
import app.api.RankLoader;
import app.catalog.SiteConfig;
import app.catalog.MessageParser;
import app.focus.BrowsePage;
import app.focus.ResultHolder;
import app.home.HomePage;
import app.ranking.RankTab;
import app.protocol.BaseDecoder;
import app.core.ProgressCallback;
import app.ui.CachedBitmap;
import app.event.Consumer2;
import app.event.Subscriber;
import app.event.EventEmitter;
import app.model.CategoryEntry;
import model.CategoryKey;
import app.model.CategoryResult;
import app.model.PageRequest;
import app.model.SourceInfo;
import app.model.RankKey;
import app.playback.Renderer;
import app.playback.Dispatcher;
import app.playback.Transaction;
import app.text.TextFactory;
import app.danmaku.DataHolder;
import app.net.ApiResponse;
import app.layout.LayoutFactory;
import audio.table.SampleTable;
import ui.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BackKeyHandler implements Consumer2, ResultSupplier, FocusBoundary, SelectionListener, LoadErrorListener, Subscriber, EventEmitter {
    /**
     * Selects the branch in isAtEdge (2, 5, 6, 8, 10, else default) and in run (1, 3, 4, else
     * default). The other methods ignore it, so kind 7, for example, reaches the default branch of
     * both.
     */
    public final int kind;
    /**
     * Untyped, and every method casts it, so a value of the wrong type fails with
     * ClassCastException when that method runs.
     */
    public final Object state;
    public final Object context;

    /**
     * Parameters arrive as state, context, kind, which differs from the order the fields are
     * declared in.
     */
    public BackKeyHandler(Object state, Object context, int kind) {
        this.kind = kind;
        this.state = state;
        this.context = context;
    }

    /**
     * Expects state to be the HomeLayout, context the MainActivity and result a list of
     * CategoryEntry. It creates and attaches views directly, so it has to run on the thread that
     * owns those views.
     */
    @Override
    public void onResult(final Object result) {
        HomeLayout homeLayout = (HomeLayout) this.state;
        MainActivity main = (MainActivity) this.context;
        List<CategoryEntry> entries = (List<CategoryEntry>) result;
        ViewGroup contentContainer = homeLayout.contentContainer;
        ArrayList<TextChip> arrayList = homeLayout.topTabs;
        // Both tab lists are cleared before rebuilding, so a repeated call keeps no chips from an
        // older result. The key listeners attached further down are indexed into these lists.
        arrayList.clear();
        ArrayList<TextChip> arrayList2 = homeLayout.sideTabs;
        arrayList2.clear();
        ViewGroup headerContainer = homeLayout.loadingContainer;
        // The header area is emptied before either branch, so neither the error view nor the new
        // header ends up beside an older header.
        headerContainer.removeAllViews();
        // A null or empty list puts a message in each container and returns early. Both tab lists
        // stay empty, and there is no page switch or focus restore.
        if (entries == null || entries.isEmpty()) {
            headerContainer.addView(TvUtils.createMessageView(main, "\u9891\u9053\u52a0\u8f7d\u5931\u8d25"), new FrameLayout.LayoutParams(-1, -1));
            contentContainer.removeAllViews();
            contentContainer.addView(TvUtils.createMessageView(main, "\u6682\u65e0\u9996\u9875\u9891\u9053"), new FrameLayout.LayoutParams(-1, -1));
            return;
        }
        LinearLayout header = new LinearLayout(main);
        // Orientation 1 is VERTICAL and gravity 3 is LEFT.
        header.setOrientation(1);
        header.setGravity(3);
        header.setClipChildren(false);
        header.setClipToPadding(false);
        // Sizes here and below are design values passed through scaleToScreenWidth, so the layout
        // scales with screen width. Horizontal padding is 24 design units, top is 12 and bottom is
        // 8.
        header.setPadding(ViewUtils.scaleToScreenWidth(main, 24.0f), ViewUtils.scaleToScreenWidth(main, 12.0f), ViewUtils.scaleToScreenWidth(main, 24.0f), ViewUtils.scaleToScreenWidth(main, 8.0f));
        header.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-872085232, -1979381488, 330000}));
        LinearLayout bar = new LinearLayout(main);
        bar.setOrientation(0);
        bar.setGravity(16);
        bar.setClipChildren(false);
        bar.setClipToPadding(false);
        // Focusable for D-pad navigation but not in touch mode. ClickAction kind 1 handles its
        // clicks and KeyHandler2 kind 3 handles its keys.
        FocusBorderLayout accountBtn = new FocusBorderLayout(main);
        accountBtn.setOrientation(0);
        accountBtn.setGravity(17);
        accountBtn.setFocusable(true);
        accountBtn.setFocusableInTouchMode(false);
        accountBtn.setClipChildren(false);
        accountBtn.setClipToPadding(false);
        accountBtn.setBackgroundColor(0);
        accountBtn.setPadding(ViewUtils.scaleToScreenWidth(main, 10.0f), ViewUtils.scaleToScreenWidth(main, 6.0f), ViewUtils.scaleToScreenWidth(main, 10.0f), ViewUtils.scaleToScreenWidth(main, 6.0f));
        accountBtn.setOnClickListener(new ClickAction(homeLayout, 1));
        FrameLayout frame = new FrameLayout(main);
        frame.setClipToPadding(false);
        frame.setClipChildren(false);
        FrameLayout circleType = new FrameLayout(main);
        circleType.setOutlineProvider(new ClipOutlineProvider(2));
        GradientDrawable gd7 = new GradientDrawable();
        // Shape 1 is OVAL, which gives the round fill behind the avatar.
        gd7.setShape(1);
        gd7.setColor(-14273981);
        circleType.setBackground(gd7);
        // With clipToOutline on, the children are clipped to the outline that the provider
        // supplies.
        circleType.setClipToOutline(true);
        CheckmarkView checkmarkView = new CheckmarkView(main);
        checkmarkView.setVisibility(View.VISIBLE);
        CircleImageView circleImageView = new CircleImageView(main);
        circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circleImageView.setOutlineProvider(new ClipOutlineProvider(3));
        circleImageView.setClipToOutline(true);
        homeLayout.avatarView = circleImageView;
        accountBtn.addView(frame, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(main, 46.0f), ViewUtils.scaleToScreenWidth(main, 46.0f)));
        frame.addView(circleType, new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(main, 46.0f), ViewUtils.scaleToScreenWidth(main, 46.0f), 17));
        // The glyph is added before the image, so the image is drawn over it. Both fill the
        // 46-unit circle.
        circleType.addView(checkmarkView, new FrameLayout.LayoutParams(-1, -1));
        checkmarkView.setTag("account_avatar_glyph");
        circleType.addView(circleImageView, new FrameLayout.LayoutParams(-1, -1));
        TextView accountLabel = TextFactory.createText(main, "\u672a\u767b\u5f55", 24.0f, -1, 0);
        // Stored on homeLayout; the profile thread started further down runs only when this field
        // is non-null.
        homeLayout.accountText = accountLabel;
        accountLabel.setTextSize(0, ViewUtils.scaleToScreenWidth(main, 24.0f));
        accountLabel.setGravity(16);
        accountLabel.setMaxWidth(ViewUtils.scaleToScreenWidth(main, 166.0f));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -1);
        textParams.leftMargin = ViewUtils.scaleToScreenWidth(main, 9.0f);
        accountBtn.addView(accountLabel, textParams);
        homeLayout.focusTarget = accountBtn;
        accountBtn.setOnKeyListener(new KeyHandler2(homeLayout, 3));
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(main, 60.0f));
        accountParams.rightMargin = ViewUtils.scaleToScreenWidth(main, 24.0f);
        bar.addView(accountBtn, accountParams);
        // One chip is made per entry, in list order, so topTabs index i matches entries index i.
        // Each click listener carries its own entry.
        for (CategoryEntry categoryEntry : entries) {
            TextChip topTab = new TextChip(main, categoryEntry.name);
            topTab.emphasize();
            topTab.setDesignTextSize(24);
            topTab.setPaddingDp(16, 7);
            topTab.setMinSizeDp(0, 46);
            topTab.setUnderline(14);
            topTab.setOnClickListener(new ActionClickListener(homeLayout, categoryEntry, 8));
            arrayList.add(topTab);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(main, 46.0f));
            tabParams.rightMargin = ViewUtils.scaleToScreenWidth(main, 8.0f);
            bar.addView(topTab, tabParams);
        }
        LinearLayout clockLayout = new LinearLayout(main);
        clockLayout.setOrientation(1);
        clockLayout.setGravity(21);
        Date date = new Date();
        // Uses the day-of-week pattern E and HH:mm in Locale.CHINA, computed once when the header
        // is built. Nothing in this method updates it afterwards.
        String timeText = new SimpleDateFormat("E", Locale.CHINA).format(date) + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        TextView timeView = TextFactory.createText(main, timeText, 23.0f, -1, 0);
        timeView.setTextSize(0, ViewUtils.scaleToScreenWidth(main, 23.0f));
        timeView.setGravity(5);
        TextView dateView = TextFactory.createText(main, new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(date), 14.0f, -4601894, 0);
        dateView.setTextSize(0, ViewUtils.scaleToScreenWidth(main, 14.0f));
        dateView.setGravity(5);
        clockLayout.addView(timeView, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(main, 30.0f)));
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(main, 18.0f));
        dateParams.topMargin = ViewUtils.scaleToScreenWidth(main, 3.0f);
        clockLayout.addView(dateView, dateParams);
        clockLayout.setPadding(ViewUtils.scaleToScreenWidth(main, 18.0f), 0, 0, 0);
        clockLayout.setGravity(21);
        // Width 0 with weight 1 gives the clock all the space left after the account button and
        // tabs. Gravity 21 (RIGHT | CENTER_VERTICAL) keeps its text at the right edge.
        bar.addView(clockLayout, new LinearLayout.LayoutParams(0, -1, 1.0f));
        LinearLayout navBar = new LinearLayout(main);
        navBar.setOrientation(0);
        navBar.setGravity(16);
        navBar.setClipChildren(false);
        navBar.setClipToPadding(false);
        navBar.setPadding(ViewUtils.scaleToScreenWidth(main, 10.0f), 0, 0, 0);
        // Adds five side buttons in a fixed order. Only the history button gets a click action
        // here; the other four pass null.
        homeLayout.addSideButton(main, navBar, "\u5386\u53f2", "history", new ClickAction(homeLayout, 0));
        homeLayout.addSideButton(main, navBar, "\u641c\u7d22", "search", null);
        homeLayout.addSideButton(main, navBar, "\u5206\u7c7b", "category", null);
        homeLayout.addSideButton(main, navBar, "\u6392\u884c\u699c", "rank", null);
        homeLayout.addSideButton(main, navBar, "\u5168\u7403\u699c", "global_rank", null);
        // Key listeners are attached after both rows are built, so each chip receives its final
        // index. The last argument differs between the rows: 0 for top tabs and 1 for side tabs.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            arrayList.get(i2).setOnKeyListener(new KeyAction(homeLayout, i2, 0));
        }
        for (int i3 = 0; i3 < arrayList2.size(); i3++) {
            arrayList2.get(i3).setOnKeyListener(new KeyAction(homeLayout, i3, 1));
        }
        // The rows stack vertically: the 60-unit bar, then a 6-unit empty spacer, then the 44-unit
        // navigation row.
        header.addView(bar, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(main, 60)));
        header.addView(new View(main), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(main, 6.0f)));
        header.addView(navBar, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(main, 44.0f)));
        headerContainer.addView(header, new FrameLayout.LayoutParams(-1, -1));
        if (homeLayout.accountText != null) {
            // ScreenTask kind 9 runs on its own named thread, so this method returns without
            // waiting for it.
            new Thread(new ScreenTask(homeLayout, 9), "acme-header-profile").start();
        }
        String page = "home";
        // The page defaults to home. If reading the login config throws a RuntimeException, it is
        // ignored and home is still shown.
        try {
            if (homeLayout.apiClient.tvLoginConfig().loginRequired) {
                page = "auth";
            }
        } catch (RuntimeException ignored) {
        }
        // The flag passed is true only for the auth page, and focus is restored only when the home
        // page is shown.
        homeLayout.switchPage(page, "auth".equals(page));
        if (!"auth".equals(page)) {
            homeLayout.restoreHomeFocus();
        }
    }

    @Override
    public void accept(Object arg) {
        // Forwards the window index and period id from state, plus the MediaLoadData held in context.
        FocusListener focusListener = (FocusListener) this.state;
        MediaLoadData loadData = (MediaLoadData) this.context;
        ((PrewarmListener) arg).onMediaData(focusListener.windowIndex, focusListener.periodId, loadData);
    }

    /**
     * Reads state as a Renderer and context as a BaseDecoder. The callback and the renderer's
     * eventTimes are paired in a CachedBitmap and dispatched together with the decoder.
     */
    @Override
    public void bindSubscription(Object dispatchablePlayer, final ProgressCallback pid) {
        Renderer renderer = (Renderer) this.state;
        BaseDecoder decoder = (BaseDecoder) this.context;
        ((Dispatcher) dispatchablePlayer).dispatch(decoder, new CachedBitmap(pid, renderer.eventTimes));
    }

    /**
     * Hands the stored Transaction and MediaLoadData to the dispatcher's handle method.
     */
    @Override
    public void applyState(Object dispatchablePlayer) {
        Transaction transaction = (Transaction) this.state;
        MediaLoadData loadData = (MediaLoadData) this.context;
        ((Dispatcher) dispatchablePlayer).handle(transaction, loadData);
    }

    /**
     * Returns whether focus was handled. Each kind reads state and context as different types.
     */
    @Override
    public boolean isAtEdge() {
        switch (this.kind) {
            // Case 2 tries the first child of the row, then the first child of the grid, and
            // returns false only when both are empty.
            case 2: {
                LinearLayout row = (LinearLayout) this.state;
                GridLayout grid = (GridLayout) this.context;
                boolean focused = true;
                if (row.getChildCount() > 0) {
                    row.getChildAt(0).requestFocus();
                } else if (grid.getChildCount() > 0) {
                    grid.getChildAt(0).requestFocus();
                } else {
                    focused = false;
                }
                return focused;
            }
            // Case 5 scrolls the home scroll view back to the top when one is found, then runs the
            // page's refresh action. It always reports true.
            case 5:
                HomePage homePage = (HomePage) this.state;
                final ScrollView scrollView = HomePage.findHomeScroll((LinearLayout) this.context);
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
                homePage.refreshAction.run();
                return true;
            case 6:
                ((PlayerModuleView) this.state).focusEpisodeInLayout((LinearLayout) this.context);
                return true;
            // In case 8, && binds tighter than ||, so a null pair, or a failed focusChildAt on
            // pair.second at episodePage, falls through to focusEpisodeGrid, whose result is
            // returned.
            case 8:
                PlayerModuleView playerModuleView = (PlayerModuleView) this.state;
                CachedBitmap pair = (CachedBitmap) this.context;
                return pair != null && PlayerModuleView.focusChildAt((LinearLayout) pair.second, playerModuleView.episodePage) || playerModuleView.focusEpisodeGrid();
            case 10:
                // Case 10 focuses the rank row held in rankPair.first, at the position given by
                // the SampleTable's size.
                CachedBitmap rankPair = (CachedBitmap) this.state;
                return RankTab.requestFocusAt((LinearLayout) rankPair.first, ((SampleTable) this.context).size);
            // The default branch focuses the child offset[0] places from the end, clamped at index
            // 0. With 10 children, offset[0] = 3 focuses index 7 and offset[0] = 15 focuses index
            // 0. An empty grid returns false.
            default:
                GridLayout gridLayout = (GridLayout) this.state;
                int[] offset = (int[]) this.context;
                boolean moved = false;
                if (gridLayout.getChildCount() > 0) {
                    gridLayout.getChildAt(Math.max(0, gridLayout.getChildCount() - offset[0])).requestFocus();
                    moved = true;
                }
                return moved;
        }
    }

    /**
     * Negative counts become 0, and Math.max(1, 1) is 1, so episodePage equals the clamped count:
     * -2 gives 0 and 5 gives 5. The page is set before refreshList so the list is rebuilt for that
     * page; an episode is then focused.
     */
    @Override
    public void onSelect(int playedCount) {
        PlayerModuleView playerModuleView = (PlayerModuleView) this.state;
        Context context = (Context) this.context;
        int max = Math.max(0, playedCount);
        playerModuleView.episodePage = Math.max(1, 1) * max;
        playerModuleView.refreshList(context);
        playerModuleView.focusEpisode();
    }

    /**
     * Performs blocking loads chosen by kind. Kinds 1 and 3 read state as an ApiClient and kind 4
     * reads it as a HomePage; every other kind loads global rank detail.
     */
    @Override
    public Object run() {
        switch (this.kind) {
            case 1:
                ApiClient apiClient = (ApiClient) this.state;
                String label = ((CategoryKey) this.context).label;
                SiteConfig sourceInfo = apiClient.loadAppConfig();
                List sourceInfos = sourceInfo.hosts;
                // A null label trims to empty. An empty or unmatched group name keeps the config's
                // full host list, while a label of " X " looks up the group "X".
                String groupName = label == null ? "" : label.trim();
                if (!groupName.isEmpty()) {
                    List groupMatches = (List) sourceInfo.groupValues.get(groupName);
                    if (groupMatches != null) {
                        sourceInfos = groupMatches;
                    }
                }
                // A channel's groups all start with the same 频道 group, so the channel picked on
                // the page stays the filter; only the config's hosts build one.
                CategoryKey filter = sourceInfos == sourceInfo.hosts ? BrowsePage.buildFilter(sourceInfos) : (CategoryKey) this.context;
                // An empty source list yields an empty result without any page request. Otherwise
                // every page is loaded with the chosen filter.
                CategoryResult categoryResult = sourceInfos.isEmpty() ? new CategoryResult(Collections.EMPTY_LIST, 1, 0, 0) : BrowsePage.loadAllPages(apiClient, filter);
                return new ResultHolder(sourceInfos, filter, categoryResult);
            case 3:
                ApiClient apiClient2 = (ApiClient) this.state;
                PageRequest pageRequest = (PageRequest) this.context;
                int moduleId = pageRequest.moduleId;
                int page = pageRequest.page;
                int pageSize = pageRequest.pageSize;
                // A non-positive pageSize falls back to the number of items already held, so
                // pageSize 0 with 20 items requests 20.
                int count = pageSize <= 0 ? pageRequest.items.size() : pageSize;
                DataHolder rpc = apiClient2.transport;
                // The page sent is page + 1, so page 0 goes out as 1.
                byte[] request = MessageParser.encodeRequest(count, page + 1, moduleId, true);
                ApiResponse response = rpc.executeRequest(TextFactory.rpcMethod(75, "ModuleDataPageRequest", "ModuleDataPageResponse"), request);
                // The response is checked before its body is parsed.
                ApiClient.checkResponse(response);
                byte[] body = response.body();
                // Empty maps are passed for both lookups, and only the items of the parsed module
                // are returned.
                Map emptyMap = Collections.EMPTY_MAP;
                return MessageParser.parseModule(body, emptyMap, emptyMap).items;
            case 4:
                HomePage homePage = (HomePage) this.state;
                ApiClient apiClient3 = (ApiClient) this.context;
                String title = homePage.title;
                SiteConfig config2 = apiClient3.loadAppConfig();
                List sourceInfos2 = config2.sortOptions;
                String trimmedTitle = "";
                // i2 stays 0 when sortOptions is null or empty. Otherwise it is the id of the
                // first entry whose name equals the trimmed title, or the first entry's id if none
                // matches. With entries A(3) and B(7), the title " B " gives 7 and the title "C"
                // gives 3.
                int i2 = 0;
                if (sourceInfos2 != null && !sourceInfos2.isEmpty()) {
                    String wanted = title == null ? "" : title.trim();
                    Iterator it = sourceInfos2.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            i2 = ((CategoryEntry) sourceInfos2.get(0)).id;
                            break;
                        }
                        CategoryEntry next = (CategoryEntry) it.next();
                        if (next.name.equals(wanted)) {
                            i2 = next.id;
                            break;
                        }
                    }
                }
                SourceInfo genresFilter = config2.pageInfo;
                // The config's preloaded page is reused when its id matches a positive i2, or when
                // its trimmed title equals the trimmed, non-empty title. Otherwise the page is
                // fetched through the cache, under a key LayoutFactory.cacheKey builds from
                // "home:" and i2.
                if (genresFilter != null) {
                    if (i2 > 0 && genresFilter.id == i2) {
                        return genresFilter;
                    }
                    if (title != null) {
                        trimmedTitle = title.trim();
                    }
                    String pageTitle = genresFilter.title.trim();
                    if (!trimmedTitle.isEmpty() && trimmedTitle.equals(pageTitle)) {
                        return genresFilter;
                    }
                }
                return (SourceInfo) apiClient3.fetchCached(LayoutFactory.cacheKey("home:", i2), new VodRequestTask(apiClient3, i2, config2));
            default:
                ApiClient apiClient4 = (ApiClient) this.state;
                int rankId = ((RankKey) this.context).id;
                // Cached per rank id; for example, id 12 uses the key "global_rank_detail:12".
                return (List) apiClient4.fetchCached("global_rank_detail:" + rankId, new RankLoader(apiClient4, rankId, 0));
        }
    }
}
