/*
 * Runs one of eleven click actions, chosen by the kind fixed at construction, and casts the stored
 * target and argument to the types that branch expects. Callers must pair each kind with matching
 * object types, or the click throws ClassCastException. The actions are login submission, detail
 * loading, toggling a favorite, resetting picture geometry, clearing the cache, switching pages,
 * opening a search result and routing a category. Any kind outside 0 to 9 takes the default
 * branch, which removes a loading overlay and runs a completion task. Slow work goes to new
 * threads or executors so the click returns promptly.
 */
package app.account.ui;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import app.api.ApiClient;
import app.api.CatalogLoader;
import app.focus.BrowsePage;
import app.home2.AuthPresenter;
import app.home2.DetailFocusListener;
import app.home2.HandlerExecutor;
import app.home2.HomeLayout;
import app.image.PosterCardView;
import app.image.TextChip;
import app.keypad.SearchHistory;
import app.lifecycle.StartupTask;
import app.model.AudioTrackInfo;
import app.model.CategoryEntry;
import app.model.SearchItem;
import app.player.PlayerModuleView;
import app.player.SourceState;
import app.playback.BackgroundTask;
import app.playback.ThreadExecutor;
import app.profile.ProfilePage;
import app.loading.LoadingView;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Target and argument are untyped and are cast separately in
     * each branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((AuthPanel) this.target).onLoginClicked((ApiClient) this.argument);
                break;
            case 1:
                BrowsePage browsePage = (BrowsePage) this.target;
                AudioTrackInfo audioTrack = (AudioTrackInfo) this.argument;
                // The detail is loaded through the HomeLayout reached from the page's payload,
                // which must be a DetailFocusListener.
                HomeLayout host = ((DetailFocusListener) browsePage.payload).host;
                host.loadDetail(audioTrack);
                break;
            case 2:
                PlayerModuleView playerModuleView = (PlayerModuleView) this.target;
                TextChip chip = (TextChip) this.argument;
                // Without a playlist or an aspect configuration the click does nothing.
                if (playerModuleView.playlist == null || playerModuleView.aspectConfig == null) {
                    break;
                }
                // The chip's tag holds the current state. Anything other than Boolean.TRUE,
                // including a missing tag, counts as not favorite, so the first click favorites.
                boolean currentlyFavorite = Boolean.TRUE.equals(chip.getTag(R.id.chip_selected));
                boolean nextFavorite = !currentlyFavorite;
                // The chip and the status text change before the request starts, so the screen
                // shows the new state at once. The background task receives that new state, the
                // playlist id and the chip.
                PlayerModuleView.applyFavoriteState(chip, nextFavorite);
                playerModuleView.setStatusText(currentlyFavorite ? "取消收藏中" : "收藏中");
                String playlistId = playerModuleView.playlist.item.id;
                new Thread(
                        new app.player.BackgroundTask(
                                playerModuleView, nextFavorite, playlistId, chip, 0
                        ),
                        "sunshine-favorite-toggle"
                ).start();
                break;
            case 3:
                PlayerModuleView playerModuleView2 = (PlayerModuleView) this.target;
                TextView[] settingViews = (TextView[]) this.argument;
                // Kind 3 resets the picture to full size with no shift: width and height 100, both
                // offsets 0.
                playerModuleView2.widthPercent = 100;
                playerModuleView2.heightPercent = 100;
                playerModuleView2.offsetX = 0;
                playerModuleView2.offsetY = 0;
                playerModuleView2.refreshInfoText();
                // The label array is optional. When it is given, it needs indexes 0 to 3 for the
                // width, height, X offset and Y offset labels, and each label may be null. After a
                // reset they read "100%", "100%", "0" and "0".
                if (settingViews == null) {
                    break;
                }
                if (settingViews[0] != null) {
                    settingViews[0].setText(playerModuleView2.widthPercent + "%");
                }
                if (settingViews[1] != null) {
                    settingViews[1].setText(playerModuleView2.heightPercent + "%");
                }
                if (settingViews[2] != null) {
                    settingViews[2].setText(Integer.toString(playerModuleView2.offsetX));
                }
                if (settingViews[3] != null) {
                    settingViews[3].setText(Integer.toString(playerModuleView2.offsetY));
                }
                break;
            case 4:
                LinearLayout layout = (LinearLayout) this.target;
                Context context = (Context) this.argument;
                // The subtitle is found by tag. If it is missing or is not a TextView, the
                // progress text is skipped but clearing still runs.
                View subtitle = layout.findViewWithTag("profile_quick_subtitle");
                if (subtitle instanceof TextView) {
                    ((TextView) subtitle).setText("清理中...");
                }
                // The button is disabled before the thread starts, so repeated clicks cannot start
                // overlapping clears. The task also receives the clicked view.
                v.setEnabled(false);
                new Thread(
                        new BackgroundTask(context, layout, v, 8),
                        "sunshine-profile-clear-cache"
                ).start();
                break;
            case 5:
                ProfilePage profilePage = (ProfilePage) this.target;
                String playlistIdToRemove = (String) this.argument;
                // Kind 5 switches the host to the page named by the string argument, with the
                // second flag true.
                profilePage.resolver.host.switchPage(playlistIdToRemove, true);
                break;
            case 6:
                ProfilePage browsePage2 = (ProfilePage) this.target;
                AudioTrackInfo source = (AudioTrackInfo) this.argument;
                // Kind 6 loads the detail for the track through the page's repository home layout.
                browsePage2.repository.home.loadDetail(source);
                break;
            case 7:
                HomeLayout homeLayout = (HomeLayout) this.target;
                PosterCardView card = (PosterCardView) this.argument;
                // The card may carry no item. In that case the external URL counts as empty.
                SearchItem searchItem = card.getVodItem();
                // The transition is captured before any branch runs. Paths that cannot open the
                // detail clear homeLayout.transition again.
                homeLayout.captureTransition(card);
                if (Boolean.TRUE.equals(card.getTag(R.id.search_selected))) {
                    SearchHistory.saveSearchQuery(homeLayout.getContext(), card.getSearchOriginKeyword());
                }
                SearchHistory.saveSearchQuery(homeLayout.getContext(), card.getSearchOriginKeyword());
                // The same search-selected tag tells dataState whether the item counts as a
                // recommendation when it decides to accept it.
                boolean searchRecommendation = Boolean.TRUE.equals(card.getTag(R.id.search_selected));
                SourceState dataState = homeLayout.dataState;
                DetailFocusListener focusListener = new DetailFocusListener(homeLayout);
                ThreadExecutor executor = homeLayout.executor;
                HandlerExecutor mainExecutor = new HandlerExecutor(0, homeLayout);
                AuthPresenter authPresenter = new AuthPresenter(homeLayout, 3);
                // There are three outcomes. A non-empty external URL opens an outside viewer.
                // Missing state, a missing executor or a rejected source drops the transition.
                // Otherwise the detail load is started.
                String externalUrl = searchItem == null ? "" : searchItem.externalUrl;
                if (!externalUrl.isEmpty()) {
                    String trimmed = externalUrl.trim();
                    // A URL of only spaces passes the isEmpty check but trims to empty. Nothing
                    // opens then, and unlike the rejection path the captured transition is kept.
                    if (trimmed.isEmpty()) {
                        break;
                    }
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                        // Activity. ActivityNotFoundException, raised when no app handles the URI,
                        // is a RuntimeException and is swallowed, so the click does not crash.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trimmed));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        homeLayout.getContext().startActivity(intent);
                    } catch (RuntimeException ignored) {
                    }
                } else if (dataState == null || executor == null || !dataState.acceptSource(searchItem, searchRecommendation)) {
                    homeLayout.transition = null;
                } else {
                    // Both tasks get the same movie id and flag. The registration task runs
                    // through the main-thread executor, and MultiTask runs on the shared executor,
                    // which also receives mainExecutor and authPresenter.
                    String movieId = dataState.name;
                    boolean isDouban = dataState.hasSource;
                    app.player.BackgroundTask registerTask =
                            new app.player.BackgroundTask(dataState, movieId, isDouban, authPresenter);
                    mainExecutor.execute(registerTask);
                    executor.execute(new MultiTask(focusListener, movieId, isDouban, dataState, mainExecutor, authPresenter));
                }
                break;
            case 8:
                HomeLayout homeLayout2 = (HomeLayout) this.target;
                CategoryEntry routeEvent = (CategoryEntry) this.argument;
                boolean homeLike = routeEvent.live;
                String title = routeEvent.title;
                // A category goes to the live loader when it is flagged live or when its trimmed
                // title equals the live-tab title. The title must not be null, because trim is
                // called on it.
                if (homeLike || "直播".equals(title.trim())) {
                    ApiClient apiClient = homeLayout2.apiClient;
                    // Fails fast with NullPointerException when the client is missing, before any
                    // loader is built.
                    Objects.requireNonNull(apiClient);
                    CatalogLoader loaderAction =
                            new CatalogLoader(apiClient, 8);
                    CatalogLoader searchDispatcher =
                            new CatalogLoader(apiClient, 9);
                    ThreadExecutor loaderExecutor = homeLayout2.executor;
                    HandlerExecutor resultExecutor = new HandlerExecutor(0, homeLayout2);
                    AuthPresenter loaderPresenter = new AuthPresenter(homeLayout2, 1);
                    // Without an executor the live load is skipped without notice.
                    if (loaderExecutor != null) {
                        loaderExecutor.execute(new ViewUpdater(
                                loaderAction,
                                resultExecutor,
                                loaderPresenter,
                                searchDispatcher,
                                5
                        ));
                    }
                } else {
                    // Any other category stores its title as recommendTitle and shows the home
                    // page with the flag false.
                    homeLayout2.recommendTitle = title;
                    homeLayout2.switchPage("home", false);
                }
                break;
            case 9:
                HomeLayout homeLayout3 = (HomeLayout) this.target;
                String pageId = (String) this.argument;
                homeLayout3.getClass();
                // A null page id becomes "" for the comparison only, and switchPage still gets the
                // raw value. The flag is true only for "search" or "auth" after trimming; " search
                // " gives true.
                String currentPageId = pageId == null ? "" : pageId.trim();
                homeLayout3.switchPage(pageId, "search".equals(currentPageId) || "auth".equals(currentPageId));
                break;
            default:
                LoadingView loadingView = (LoadingView) this.target;
                StartupTask completionTask = (StartupTask) this.argument;
                FrameLayout errorOverlay = loadingView.overlay;
                // The overlay is torn down only if it is present. A second click skips the
                // teardown but still runs the completion task.
                if (errorOverlay != null) {
                    loadingView.removeView(errorOverlay);
                    loadingView.overlay = null;
                    loadingView.required = false;
                    loadingView.dismissTask = null;
                }
                completionTask.run();
                break;
        }
    }
}
