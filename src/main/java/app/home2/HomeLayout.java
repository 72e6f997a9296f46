/*
 * Holds the TV home screen: a full-size container showing one page view at a time, plus a 130 dp
 * top container added after it. The constructor builds a fixed list of page presenters. switchPage
 * looks up a page by key, creates its view, wires card listeners, places the view in the content
 * container and marks the matching top and side chips active. Focus is handled by a retry loop
 * (restoreHomeFocus, handleDirectionKey, focusTabView) that shares navActive, windowFocused,
 * refocusPending and a chip whose touch-mode focusability it has changed, and that is reset on key
 * presses, page switches and aborts. loadDetail passes a track config into the shared SourceState
 * and hands tasks to a HandlerExecutor and the executor field, while showError overlays a message.
 */
package app.home2;

import app.ui2.BackKeyHandler;

import app.playback.ThreadExecutor;

import app.api.ApiClient;

import app.focus.BrowsePage;

import app.model.AccountInfo;

import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.PosterCardView;
import app.image.TextChip;
import app.image.TvUtils;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevia.tvbox.MainActivity;

import app.player.PlayerModuleView;
import app.player.BackgroundTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.UiActionTask;

import app.danmaku.DataHolder;

import app.focus2.TabPageFactory;

import app.home.HomePage;

import app.keypad.SearchTab;

import app.playback.cache.PlaybackCacheManager;

import app.player.SourceState;

import app.profile.ProfilePage;

import app.ranking.RankTab;

import app.account.ui.ActionClickListener;
import app.account.ui.AuthPanel;
import app.account.ui.MultiTask;

import app.api.CatalogLoader;

import ui.ViewUtils;

import focus.FocusRequest;

import app.input.ActionMapper;

import app.model.AudioTrackInfo;

public final class HomeLayout extends FrameLayout {
    /**
     * Passed to each page's createView in switchPage.
     */
    public final ApiClient apiClient;
    /**
     * Page presenters, each cast to ItemPresenter when searched; findPage and findPageByTitle
     * return the first match in list order, so the order set in the constructor decides which
     * entry wins for a repeated key or label.
     */
    public final ArrayList pages = new ArrayList<>();
    /**
     * Top-row chips, cast to TextChip; moveFocus action 2 indexes into this list.
     */
    public final ArrayList topTabs = new ArrayList<>();
    /**
     * Chips appended by addSideButton in call order; moveFocus action 3 indexes into this list.
     */
    public final ArrayList sideTabs = new ArrayList<>();
    /**
     * One SourceState shared by the PlayerModuleView page and the detail tasks built in
     * loadDetail.
     */
    public final SourceState dataState;
    /**
     * switchPage clears it and adds exactly one view, so getChildAt(0) elsewhere is always the
     * current page view or its padded wrapper.
     */
    public final FrameLayout contentContainer;
    /**
     * Hidden for full-screen pages; enterContentMode turns off focus for its focusable
     * descendants.
     */
    public final FrameLayout loadingContainer;
    public TextView accountText;
    public CircleImageView avatarView;
    public final ThreadExecutor executor;
    /**
     * Key of the page now shown; "home" and "player" get special handling in focus, transition and
     * page-switch logic.
     */
    public String currentPage;
    /**
     * Passed to HomePage, and used in switchPage to choose the active top chip on the home page.
     */
    public String recommendTitle;
    /**
     * Focused by moveFocus action 1 when not null.
     */
    public FocusBorderLayout focusTarget;
    /**
     * Chip whose focusableInTouchMode was forced on by focusTabView; touchFocusable holds that
     * chip's earlier flag, which is written back whenever the loop is reset.
     */
    public TextChip lastFocused;
    public boolean touchFocusable;
    /**
     * Maps each disabled view to its earlier focusable flag; a non-null value means top-container
     * focus is currently off.
     */
    public LinkedHashMap savedFocusState;
    /**
     * Snapshot of the current page, its view and the source view, taken before a detail load;
     * cleared when switching to any page except "player".
     */
    public DataHolder transition;
    public LinearLayout errorLayout;
    /**
     * True while the home-tab refocus loop is running; any key-down clears it.
     */
    public boolean navActive;
    public boolean windowFocused;
    /**
     * Set once focusing the tab has worked, so the next step checks whether focus stayed there
     * instead of requesting it again.
     */
    public boolean refocusPending;

    public HomeLayout(MainActivity activity, ApiClient client) {
        super(activity);
        // Starting on "home" lets restoreHomeFocus act before any switchPage call.
        this.currentPage = "home";
        this.recommendTitle = "推荐";
        this.apiClient = client;
        this.dataState = new SourceState();
        this.executor = new ThreadExecutor(1);
        // headerProvider is a static field, so every image load afterwards uses the loader of the
        // most recently built HomeLayout.
        ImageLoader.headerProvider = new CatalogLoader(client, 10);
        this.setBackgroundColor(-16314081);
        this.setFocusable(false);
        // The order below matters because findPage and findPageByTitle stop at the first match.
        this.pages.add(new PlayerModuleView(this.dataState, new ScreenTask(this, 2)));
        this.pages.add(new TabPageFactory(1));
        this.pages.add(new BrowsePage(1, new DetailFocusListener(this)));
        this.pages.add(new SearchTab());
        this.pages.add(new BrowsePage(0, new ScreenTask(this, 3)));
        this.pages.add(new RankTab(new ScreenTask(this, 3), 1));
        this.pages.add(new RankTab(new ScreenTask(this, 3), 0));
        this.pages.add(new TabPageFactory(0));
        this.pages.add(new ProfilePage(new DetailFocusListener(this), new AuthPresenter(this, 0), new ScreenTask(this, 3), new ScreenTask(this, 4)));
        this.pages.add(new TabPageFactory(2));
        this.pages.add(new AuthPanel(new ScreenTask(this, 5)));
        this.contentContainer = new FrameLayout(activity);
        // Added before the top container, so the top container, as the later FrameLayout child,
        // draws over page content.
        this.addView(this.contentContainer, new FrameLayout.LayoutParams(-1, -1));
        this.loadingContainer = new FrameLayout(activity);
        // Clipping is off so children may draw outside the 130 dp bounds.
        this.loadingContainer.setClipChildren(false);
        this.loadingContainer.setClipToPadding(false);
        this.addView(this.loadingContainer, new FrameLayout.LayoutParams(-1, ViewUtils.dpToPx(activity, 130.0f)));
        LinearLayout loadingWrapper = new LinearLayout(activity);
        loadingWrapper.setOrientation(1);
        this.loadingContainer.addView(loadingWrapper, new FrameLayout.LayoutParams(-1, -1));
        // A status line fills the top container until startModuleLoad below replaces its contents.
        TvUtils.showStatus(activity, loadingWrapper, "\u52a0\u8f7d\u4e2d");
        // HierarchyListener code 0 reacts whenever switchPage removes or adds the page view.
        this.contentContainer.setOnHierarchyChangeListener(new HierarchyListener(this, 0));
        TvUtils.startModuleLoad(this.loadingContainer, new CatalogLoader(client, 7), new BackKeyHandler(this, activity, 12), new UiActionTask(this, activity, 26));
    }

    // Focuses the first active top tab, then the first active side tab, else the first top tab.
    public static void focusActiveTab(HomeLayout home) {
        // Restored first because views still switched off by content mode would refuse
        // requestFocus.
        home.restoreSavedFocus();
        for (Object obj : home.topTabs) {
            TextChip tab = (TextChip) obj;
            if (tab.active && tab.requestFocus()) {
                return;
            }
        }
        for (Object obj : home.sideTabs) {
            TextChip tab = (TextChip) obj;
            if (tab.active && tab.requestFocus()) {
                return;
            }
        }
        // Used when no active chip takes focus.
        if (!home.topTabs.isEmpty()) {
            ((TextChip) home.topTabs.get(0)).requestFocus();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recorded for handleDirectionKey; only the gain of focus restarts the home refocus loop,
        // which itself does nothing off the home page.
        this.windowFocused = hasFocus;
        if (hasFocus) {
            this.restoreHomeFocus();
        }
    }

    /**
     * Chips are appended to sideTabs in call order, which fixes their index for moveFocus action
     * 3; container receives a 44 dp tall chip with an 8 dp right margin.
     */
    public final void addSideButton(MainActivity activity, LinearLayout container, String title, String pageKey, ClickAction clickAction) {
        TextChip chip = new TextChip(activity, title);
        chip.applyChipStyle();
        chip.setDesignTextSize(22);
        chip.setPaddingDp(14, 6);
        chip.setMinSizeDp(0, 44);
        chip.setDesignCornerRadius(14);
        // Without an explicit action, the click goes to an ActionClickListener with pageKey and
        // code 9.
        chip.setOnClickListener(clickAction != null ? clickAction : new ActionClickListener(this, pageKey, 9));
        this.sideTabs.add(chip);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(activity, 44.0f));
        params.rightMargin = ViewUtils.dpToPx(activity, 8.0f);
        container.addView(chip, params);
    }

    /**
     * Does nothing when accountText is null; the avatar is only updated inside that check, so it
     * is never touched without the text view.
     */
    public final void bindAccount(AccountInfo info) {
        boolean loggedIn = info.loggedIn;
        if (this.accountText != null) {
            String nickname;
            if (!loggedIn) {
                nickname = "\u672a\u767b\u5f55";
            } else {
                // A null or blank nickname falls back to a fixed literal, and logged-out accounts
                // get another.
                nickname = info.nickname != null ? info.nickname.trim() : "";
                if (nickname.isEmpty()) {
                    nickname = "\u5df2\u767b\u5f55";
                }
            }
            this.accountText.setText(nickname);

            if (this.avatarView != null) {
                // The URL is normalised with "https"; an empty result hides the avatar even when
                // logged in.
                String avatarUrl = ImageLoader.normalizeUrl(info.avatarUrl, "https");
                if (!loggedIn || avatarUrl.isEmpty()) {
                    this.avatarView.setImageDrawable(null);
                    this.avatarView.setBackgroundColor(0);
                    // INVISIBLE keeps the avatar's layout space, so the name text does not shift.
                    this.avatarView.setVisibility(View.INVISIBLE);
                } else {
                    if (this.avatarView != null) {
                        int padding = ViewUtils.dpToPx(this.getContext(), 0);
                        this.avatarView.setPadding(padding, padding, padding, padding);
                        this.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    this.avatarView.setVisibility(View.VISIBLE);
                    // Loaded as COVER with size arguments 420 and 640; ScreenTask code 8 is the
                    // loader's callback.
                    ImageLoader.display(this.avatarView, avatarUrl, new ScreenTask(this, 8), ImageKind.COVER, 420, 640);
                }
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Action 0 is ACTION_DOWN: any key press while the refocus loop runs stops the loop and
        // restores the chip's touch-mode flag, so the user's navigation is not overridden by a
        // pending retry.
        if (event != null && event.getAction() == 0 && this.navActive) {
            this.navActive = false;
            this.windowFocused = false;
            this.refocusPending = false;
            if (this.lastFocused != null) {
                this.lastFocused.setFocusableInTouchMode(this.touchFocusable);
                this.lastFocused = null;
                this.touchFocusable = false;
            }
        }
        // The event is still dispatched normally after the reset.
        return super.dispatchKeyEvent(event);
    }

    public final void moveFocus(FocusRequest request) {
        // Action 1 focuses focusTarget, 2 and 3 focus the chip at index in topTabs or sideTabs, 4
        // posts ScreenTask code 12, and any other value does nothing; for example index 5 with
        // three top tabs is ignored.
        int action = ActionMapper.ordinal(request.target);
        int index = request.index;
        switch (action) {
            case 1:
                if (this.focusTarget != null) {
                    this.focusTarget.requestFocus();
                    break;
                }
                break;
            case 2:
                if (index >= 0 && index < this.topTabs.size()) {
                    ((View) this.topTabs.get(index)).requestFocus();
                    break;
                }
                break;
            case 3:
                if (index >= 0 && index < this.sideTabs.size()) {
                    ((View) this.sideTabs.get(index)).requestFocus();
                    break;
                }
                break;
            case 4:
                this.post(new ScreenTask(this, 12));
        }
    }

    public final void restoreHomeFocus() {
        // Runs only on the home page with at least one top tab.
        if ("home".equals(this.currentPage) && !this.topTabs.isEmpty()) {
            // Starting the loop clears refocusPending; if the loop is already active, its pending
            // state is kept.
            if (!this.navActive) {
                this.navActive = true;
                this.refocusPending = false;
            }
            // Read fresh instead of trusting windowFocused, because this can be called before
            // onWindowFocusChanged arrives.
            boolean hasWindowFocus = this.hasWindowFocus();
            this.windowFocused = hasWindowFocus;
            // Focus is requested right away only when the window has focus and the matching top
            // chip is not already focused.
            if (this.navActive
                    && hasWindowFocus
                    && "home".equals(this.currentPage)
                    && !this.isRecommendTabFocused()) {
                this.focusHomeTab();
            }
            // ScreenTask code 7 is posted whether or not focus was requested above.
            this.post(new ScreenTask(this, 7));
        }
    }

    /**
     * True only when the window's focused view is itself a shown top chip whose text equals the
     * fixed literal; a focused child of the chip does not count.
     */
    public final boolean isRecommendTabFocused() {
        if (this.getRootView() != null) {
            View current = this.getRootView().findFocus();
            if (current != null) {
                for (Object obj : this.topTabs) {
                    TextChip chip = (TextChip) obj;
                    if ("\u63a8\u8350".contentEquals(chip.getText()) && chip.isShown() && current == chip) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks the tree depth-first; a PosterCardView ends the walk for its branch, and a click
     * listener already set on a card is kept.
     */
    public final void wireListeners(View view) {
        if (view instanceof PosterCardView) {
            PosterCardView card = (PosterCardView) view;
            card.setDetailPrewarmListener(new DetailFocusListener(this));
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(new ActionClickListener(this, card, 7));
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                this.wireListeners(group.getChildAt(i));
            }
            // Each visited group gets HierarchyListener code 1, replacing any hierarchy listener
            // it had, since a ViewGroup holds only one.
            group.setOnHierarchyChangeListener(new HierarchyListener(this, 1));
        }
    }

    public final void captureTransition(View source) {
        // With no page shown or on the player page nothing is captured, and an older snapshot is
        // dropped.
        if (this.contentContainer.getChildCount() == 0 || "player".equals(this.currentPage)) {
            this.transition = null;
            return;
        }
        View content = this.contentContainer.getChildAt(0);
        this.transition = new DataHolder(this.currentPage, content, source);
    }

    /**
     * "home" always yields a fresh HomePage rather than an entry from pages, and an unknown key
     * falls back to one as well, so the result is never null.
     */
    public final ItemPresenter findPage(String key) {
        if ("home".equals(key)) {
            return new HomePage(this.recommendTitle, new ScreenTask(this, 3), new ScreenTask(this, 6));
        }
        for (Object obj : this.pages) {
            ItemPresenter page = (ItemPresenter) obj;
            if (page.getSubtitle().equals(key)) {
                return page;
            }
        }
        return new HomePage(this.recommendTitle, new ScreenTask(this, 3), new ScreenTask(this, 6));
    }

    /**
     * Matches on getLabel instead of getSubtitle; returns null when no page has that label.
     */
    public final ItemPresenter findPageByTitle(String title) {
        for (Object obj : this.pages) {
            ItemPresenter page = (ItemPresenter) obj;
            if (page.getLabel().equals(title)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Pre-order walk; only focusable views are stored, always with TRUE, so restoring turns focus
     * back on for exactly these views and leaves the rest alone. LinkedHashMap keeps walk order.
     */
    public static void collectFocusable(View view, LinkedHashMap map) {
        if (view == null) return;

        if (view.isFocusable()) {
            map.put(view, Boolean.TRUE);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                collectFocusable(group.getChildAt(i), map);
            }
        }
    }

    private void setHeaderFocusableForContentMode(boolean enabled) {
        if (enabled) {
            this.restoreSavedFocus();
            return;
        }

        // The snapshot is taken only once: a second call while disabled would find no focusable
        // views and, if allowed, would overwrite the map with an empty one.
        if (this.savedFocusState == null) {
            LinkedHashMap map = new LinkedHashMap();
            collectFocusable(this.loadingContainer, map);

            this.savedFocusState = map;
            for (Object key : map.keySet()) {
                View view = (View) key;
                view.setFocusable(false);
                // clearFocus moves focus off a top-container view that was focused when content
                // mode began.
                view.clearFocus();
            }
        }
    }

    public final void restoreSavedFocus() {
        LinkedHashMap map = this.savedFocusState;
        // Cleared before the loop, so a repeated call does nothing.
        this.savedFocusState = null;
        if (map != null) {
            for (Object obj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                ((View) entry.getKey()).setFocusable((Boolean) entry.getValue());
            }
        }
    }

    public final void loadDetail(AudioTrackInfo config) {
        View sourceFocus;
        // The focused view is kept as transition source only when it lies inside the current page
        // view; otherwise null is passed.
        if (this.contentContainer.getChildCount() != 0) {
            sourceFocus = this.getRootView() == null ? null : this.getRootView().findFocus();
            if (sourceFocus == null || !isDescendant(sourceFocus, this.contentContainer.getChildAt(0))) {
                sourceFocus = null;
            }
        } else {
            sourceFocus = null;
        }
        // Captured before the shared state changes, so the snapshot reflects the page the user
        // left.
        this.captureTransition(sourceFocus);

        DetailFocusListener pageSwitcher = new DetailFocusListener(this);
        HandlerExecutor postAction = new HandlerExecutor(0, this);
        AuthPresenter errorShower = new AuthPresenter(this, 4);

        // If the config is null or acceptSource rejects its id, nothing is started and the
        // snapshot is dropped.
        if (config != null && this.dataState != null && this.executor != null
                && this.dataState.acceptSource(config.id, false)) {
            // applyConfig runs before name and hasSource are read, so both tasks get values from
            // this config.
            this.dataState.applyConfig(config);
            String title = this.dataState.name;
            boolean filterEnabled = this.dataState.hasSource;

            // BackgroundTask goes to the HandlerExecutor first; the MultiTask below gets the same
            // title, flag, state and error callback plus that HandlerExecutor.
            postAction.execute(
                    new BackgroundTask(
                            this.dataState,
                            title,
                            filterEnabled,
                            errorShower
                    )
            );

            this.executor.execute(
                    new MultiTask(
                            pageSwitcher,
                            title,
                            filterEnabled,
                            this.dataState,
                            postAction,
                            errorShower
                    )
            );
        } else {
            this.transition = null;
        }
    }

    /**
     * Builds a non-focusable, non-clickable overlay with a fixed background colour, so key focus
     * stays where it was.
     */
    public static void showError(HomeLayout home, RuntimeException error) {
        android.widget.LinearLayout panel = new android.widget.LinearLayout(home.getContext());
        panel.setOrientation(1);
        panel.setFocusable(false);
        panel.setClickable(false);
        panel.setBackgroundColor(-1728053248);

        String message = error.getMessage();
        // The trimmed message is shown; a null or blank message uses a fixed fallback literal.
        TvUtils.showStatus(
                home.getContext(),
                panel,
                message == null || message.trim().isEmpty()
                        ? "\u64ad\u653e\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25"
                        : message.trim()
        );

        // Any earlier overlay is removed first, so at most one is shown.
        home.removeErrorView();
        home.errorLayout = panel;
        // Added to HomeLayout itself and brought to front, above both the content and top
        // containers.
        home.addView(panel, new FrameLayout.LayoutParams(-1, -1));
        panel.bringToFront();
        // ScreenTask code 0 runs 1800 ms later, posted on the panel.
        panel.postDelayed(new ScreenTask(home, 0), 1800L);
    }

    public final void removeErrorView() {
        // Does nothing when no overlay is shown; the field is cleared even if the panel had no
        // parent.
        if (this.errorLayout == null) return;

        android.view.ViewGroup parent = (android.view.ViewGroup) this.errorLayout.getParent();
        if (parent != null) {
            parent.removeView(this.errorLayout);
        }
        this.errorLayout = null;
    }

    public final void focusContent() {
        if (this.contentContainer.getChildCount() == 0) return;

        View child = this.contentContainer.getChildAt(0);
        // A PlayerView picks its own initial focus; if it declines, the generic first-focus search
        // is used.
        if (child instanceof PlayerView
                && ((PlayerView) child).requestInitialFocus()) {
            return;
        }

        ViewUtils.requestFirstFocus(child);
    }

    /**
     * Left, right, up and down map to 1 to 4; any other key gives 0, which forwardKeyToPlayer
     * treats as not handled.
     */
    public static int keyToDirection(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return 1;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return 2;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) return 3;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return 4;
        return 0;
    }

    /**
     * Depth-first pre-order search, so an Activatable ancestor wins over any Activatable inside
     * it.
     */
    public static Activatable findFirstPanel(View view) {
        if (view instanceof Activatable) {
            return (Activatable) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                Activatable panel = findFirstPanel(group.getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }

    /**
     * A view counts as its own descendant; the walk stops at the first parent that is not a View,
     * such as the window root.
     */
    public static boolean isDescendant(View view, View container) {
        View current = view;

        while (current != null) {
            if (current == container) return true;

            android.view.ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }

        return false;
    }

    /**
     * Only D-pad key-downs are forwarded, and only when the window's focused view sits inside the
     * content container.
     */
    public final boolean forwardKeyToPlayer(int keyCode, KeyEvent event) {
        if (keyToDirection(keyCode) == 0) return false;

        View root = this.contentContainer;
        if (root == null) return false;

        View focused = this.getRootView() == null ? null : this.getRootView().findFocus();
        if (focused == null
                || focused == this.loadingContainer
                || !isDescendant(focused, root)) {
            return false;
        }

        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // A copy of the event goes straight to the focused view, and its result is returned as
        // this method's result.
        return focused.dispatchKeyEvent(new KeyEvent(event));
    }

    /**
     * Same pre-order search as findFirstPanel, for the first PlayerView; null input returns null.
     */
    public static View findFirstDetailView(View view) {
        if (view == null) return null;

        if (view instanceof PlayerView) {
            return view;
        }

        if (!(view instanceof ViewGroup)) {
            return null;
        }

        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); ++i) {
            View detail = findFirstDetailView(group.getChildAt(i));
            if (detail != null) {
                return detail;
            }
        }

        return null;
    }

    public final void enterContentMode() {
        // Top-container views lose focus before content is focused, so D-pad moves cannot leave
        // the page for them.
        this.setHeaderFocusableForContentMode(false);
        this.focusContent();
    }

    public final boolean focusHomeTab() {
        // Restored first so a chip switched off by content mode can take focus.
        this.restoreSavedFocus();

        for (Object obj : this.topTabs) {
            TextChip tab = (TextChip) obj;
            if ("\u63a8\u8350".contentEquals(tab.getText()) && this.focusTabView(tab)) {
                tab.emphasize();
                return true;
            }
        }

        // Falls back to the first top chip when no chip matching the literal takes focus;
        // emphasize is only called after focus succeeds.
        if (!this.topTabs.isEmpty() && this.focusTabView((TextChip) this.topTabs.get(0))) {
            ((TextChip) this.topTabs.get(0)).emphasize();
            return true;
        }

        return false;
    }

    // Retries focusing the home tab every 50 ms, up to 24 attempts.
    public final void handleDirectionKey(int attempt) {
        // Leaving home or a cleared navActive stops the loop with the same reset used in
        // dispatchKeyEvent.
        if (!this.navActive || !"home".equals(this.currentPage)) {
            this.navActive = false;
            this.windowFocused = false;
            this.refocusPending = false;
            if (this.lastFocused != null) {
                this.lastFocused.setFocusableInTouchMode(this.touchFocusable);
                this.lastFocused = null;
                this.touchFocusable = false;
            }
            return;
        }

        if (this.windowFocused) {
            // Already pending and still on the chip: ScreenTask code 13 runs after 50 ms instead
            // of another focus attempt.
            if (this.refocusPending && this.isRecommendTabFocused()) {
                this.postDelayed(new ScreenTask(this, 13), 50L);
                return;
            }

            // Focus reached the chip: mark it pending and run PageStepTask variant 0 after 50 ms.
            if (this.focusHomeTab() && this.isRecommendTabFocused()) {
                this.refocusPending = true;
                this.postDelayed(new PageStepTask(this, attempt, 0), 50L);
                return;
            }

            // At attempt 24 or more, ScreenTask code 1 runs instead of another step.
            if (attempt >= 24) {
                this.postDelayed(new ScreenTask(this, 1), 50L);
                return;
            }

            this.postDelayed(new PageStepTask(this, attempt, 1), 50L);
            return;
        } else if (attempt < 24) {
            this.postDelayed(new PageStepTask(this, attempt, 2), 50L);
        }
    }

    /**
     * Returns true only when the window's focused view ends up being the chip itself.
     */
    public final boolean focusTabView(TextChip tab) {
        if (tab == null) return false;

        boolean focused = tab.requestFocus();

        // A plain requestFocus can fail in touch mode or land elsewhere; the chip is then made
        // focusable in touch mode and focused from touch.
        if (!focused
                || this.getRootView() == null
                || this.getRootView().findFocus() != tab) {
            // The chip's earlier flag is saved only once per chip; moving to a different chip
            // first restores the previous chip's flag.
            if (this.lastFocused != tab) {
                if (this.lastFocused != null) {
                    this.lastFocused.setFocusableInTouchMode(this.touchFocusable);
                    this.lastFocused = null;
                    this.touchFocusable = false;
                }

                this.lastFocused = tab;
                this.touchFocusable = tab.isFocusableInTouchMode();
            }

            tab.setFocusableInTouchMode(true);
            focused = tab.requestFocusFromTouch() || tab.requestFocus();
        }

        return focused
                && this.getRootView() != null
                && this.getRootView().findFocus() == tab;
    }

    public final Activatable findFocusableChild(ViewGroup group, View exclude) {
        // Children are scanned last to first, so the most recently added, top-drawn child is
        // checked first; this view, exclude, both containers and non-visible children are skipped.
        for (int i = group.getChildCount() - 1; i >= 0; --i) {
            View child = group.getChildAt(i);

            if (child == this
                    || child == exclude
                    || child == this.contentContainer
                    || child == this.loadingContainer
                    || child.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (child instanceof Activatable) {
                return (Activatable) child;
            }

            if (child instanceof ViewGroup) {
                Activatable nested = this.findFocusableChild((ViewGroup) child, exclude);
                if (nested != null) {
                    return nested;
                }
            }
        }

        return null;
    }

    public final void switchPage(String key, boolean focusContent) {
        // Returning home schedules a playback cache cleanup.
        if ("home".equals(key)) {
            PlaybackCacheManager.scheduleCleanup(this.getContext());
        }

        // The refocus loop survives only a switch to home without content focus; every other
        // switch resets it.
        if (focusContent || !"home".equals(key)) {
            this.navActive = false;
            this.windowFocused = false;
            this.refocusPending = false;
            if (this.lastFocused != null) {
                this.lastFocused.setFocusableInTouchMode(this.touchFocusable);
                this.lastFocused = null;
                this.touchFocusable = false;
            }
        }

        if (!"player".equals(key)) {
            this.transition = null;
        }

        // The old key is handed to the page's exit task below.
        String previousPage = this.currentPage;
        this.currentPage = key;

        for (Object obj : this.topTabs) {
            TextChip tab = (TextChip) obj;
            // On home the chip matching recommendTitle is active; on "live" the chip with the live
            // literal is; on other keys no top chip is active.
            boolean active = ("home".equals(key) && this.recommendTitle.contentEquals(tab.getText()))
                    || ("live".equals(key) && "直播".contentEquals(tab.getText()));
            tab.setActive(active);
        }

        for (Object obj : this.sideTabs) {
            TextChip tab = (TextChip) obj;
            ItemPresenter page = this.findPageByTitle(tab.getText().toString());
            // A side chip is active when the page found by its text has this key as subtitle.
            tab.setActive(page != null && page.getSubtitle().equals(key));
        }

        ItemPresenter page = this.findPage(key);
        // The old view is removed before the new one is created, keeping one child in the
        // container.
        this.contentContainer.removeAllViews();

        // The created view receives the exit task, with this key and the earlier page, before
        // listeners are wired.
        View pageView = page.createView(this.getContext(), this.apiClient);
        // The pages take their exit task as a ResultListener (history, favorites, live).
        if (pageView instanceof ResultListener) {
            ((ResultListener) pageView).onResult(new app.playback.BackgroundTask(this, key, previousPage, 12));
        }

        // Card listeners are wired before the view is attached.
        this.wireListeners(pageView);

        // isFocused marks a full-screen page, which hides the top container.
        boolean fullScreen = page.isFocused();
        this.loadingContainer.setVisibility(fullScreen ? View.GONE : View.VISIBLE);

        View content = pageView;
        // Other non-home pages, unless isVisible, get a wrapper with 28/160/28/24 dp padding; the
        // 160 dp top clears the 130 dp top container with 30 dp to spare.
        if (!fullScreen && !"home".equals(key) && !page.isVisible()) {
            FrameLayout layout = new FrameLayout(this.getContext());
            layout.setClipToPadding(false);
            layout.setPadding(
                    ViewUtils.dpToPx(this.getContext(), 28.0f),
                    ViewUtils.dpToPx(this.getContext(), 160.0f),
                    ViewUtils.dpToPx(this.getContext(), 28.0f),
                    ViewUtils.dpToPx(this.getContext(), 24.0f)
            );
            layout.addView(
                    pageView,
                    new FrameLayout.LayoutParams(-1, -1)
            );
            content = layout;
        }

        this.contentContainer.addView(
                content,
                new FrameLayout.LayoutParams(-1, -1)
        );

        // release is called only after the new view is in the container.
        page.release();

        if (focusContent) {
            // Posted, so ScreenTask code 11 runs after this call returns and the new view is
            // attached.
            this.post(new ScreenTask(this, 11));
        }
    }
}
