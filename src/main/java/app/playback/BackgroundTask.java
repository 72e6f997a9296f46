/*
 * A single Runnable that carries three untyped operands and a kind code; run() switches on the
 * kind to do one of several unrelated jobs. These jobs send player messages, prefetch the start of
 * a stream into the playback cache, and scroll or refocus views. They also refresh favorite and
 * archive state, clear caches and report the result, check login state, switch home pages, and
 * attach a period list to a media pipeline. Some kinds chain into others: kind 6 starts kind 1 on
 * a new thread, and kind 8 posts kind 9 to the stats row. Each case casts the operands to the
 * types its caller passed for that kind.
 */
package app.playback;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.AuthException;
import app.api.CatalogLoader;
import app.catalog.CleanupStatus;
import app.catalog.Record;
import app.core.CodecFormat;
import app.core.FormatHolder;
import app.danmaku.DataHolder;
import app.focus.BrowsePage;
import app.home2.AuthPresenter;
import app.home2.HandlerExecutor;
import app.home2.HistoryAuthTask;
import app.home2.HomeLayout;
import app.image.ImageLoader;
import app.image.LoadErrorListener;
import app.image.TextChip;
import app.image.TvUtils;
import app.playback.cache.HlsPlaylistRewriter;
import app.playback.cache.PlaybackCacheLease;
import app.playback.cache.PlaybackCacheManager;
import app.player.ActionRunnable;
import app.player.AspectArchiveStore;
import app.player.AttachRunnable;
import app.player.FocusLayout;
import app.player.PlayerModuleView;
import app.profile.ProfilePage;
import app.protocol.BaseDecoder;
import app.ui.CachedBitmap;
import app.ui.UiActionTask;
import app.ui2.PeriodId;
import ui.ViewUtils;
import cache.CacheDataSource;
import cache.CacheDataSourceCreator;
import cache.CacheTask;
import cache.SimpleCache;
import collect.ImmutableList;
import collect.ImmutableListBuilder;
import collect.ListBuilders;
import datasource.DataSourceBuilder;
import datasource.DataSpec;
import datasource.HttpDataSourceFactory;
import app.playercore.MessageTask;
import engine.PlaybackEngine;
import app.state.PlayerAction;
import engine.PlayerState;
import engine.RenderSession;
import eventbus.ReleaseTask;
import app.playback.Renderer;
import app.playback.Transaction;
import media.MediaPipeline;
import support.LoadLock;
import util.Assertions;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class BackgroundTask implements Runnable {
    /**
     * Picks the branch of run(). Values 0 to 13 have their own cases, and any other value takes
     * the default branch.
     */
    public final int kind;
    /**
     * The types of payload, target and extra depend on kind. An operand of the wrong type for its
     * kind fails with ClassCastException inside run().
     */
    public final Object payload;
    public final Object target;
    public final Object extra;

    /**
     * Reached from run() for kind 8. Here target is a Context, payload the stats LinearLayout and
     * extra a message view. Clears the video and image caches, measures what is left, and posts a
     * kind-9 task that writes the summary into the stats row.
     */
    private final void buildCleanupSummary() {
        Context context = (Context) this.target;
        View statsRow = (LinearLayout) this.payload;
        View message = (View) this.extra;
        boolean cleaned = false;
        LoadLock result;
        // With no context nothing is cleared, and the result is marked not clean with both sizes
        // at zero.
        if (context == null) {
            result = new LoadLock(false, new PlayerPanel(1, 0L, 0L));
        } else {
            Context applicationContext = context.getApplicationContext();
            PlaybackCacheLease lease;
            // The close request and the status read are done under the manager's class lock, while
            // the reset runs between the two locked blocks. A lease still held refuses the reset, and
            // the close request then clears the cache once playback releases it.
            synchronized (PlaybackCacheManager.class) {
                lease = PlaybackCacheManager.lifecycle;
                lease.close();
            }
            PlaybackCacheManager.clearCache(applicationContext);
            CleanupStatus status;
            synchronized (PlaybackCacheManager.class) {
                // If the lease still has holders after the reset, a status with both flags false
                // and the current cache size replaces the manager's last status, so the summary
                // reports an incomplete cleanup.
                if (lease.activeCount() > 0) {
                    long size = PlaybackCacheManager.cacheSize(applicationContext);
                    status = new CleanupStatus(false, false, size, "播放结束后清理");
                } else {
                    status = PlaybackCacheManager.lastStatus;
                }
            }
            // The image cleanup also evicts the in-memory bitmap cache. Both caches are measured
            // only after the clears, so the summary shows what is actually left.
            boolean imagesCleared = TvUtils.clearImageCache(context);
            ImageLoader.bitmapCache.evictAll();
            long videoBytes = PlaybackCacheManager.cacheSize(context);
            long imageBytes = TvUtils.computeSize(TvUtils.getImageCacheDir(context));
            PlayerPanel stats = new PlayerPanel(1, videoBytes, imageBytes);
            // Clean needs all five conditions. Example: the reset is done and complete and the
            // images are cleared, but 4096 video bytes remain; cleaned stays false and the
            // incomplete text is built.
            if (status.done && status.complete && imagesCleared && stats.videoBytes == 0L && stats.imageBytes == 0L) {
                cleaned = true;
            }
            result = new LoadLock(cleaned, stats);
        }
        String summary;
        // result.value holds the PlayerPanel built above in both branches.
        if (result.done) {
            summary = ProfilePage.formatCacheStats((PlayerPanel) result.value);
        } else {
            PlayerPanel stats = (PlayerPanel) result.value;
            summary = "清理未完成\n视频 " + TvUtils.formatBytes(stats.videoBytes) + "  图片 " + TvUtils.formatBytes(stats.imageBytes);
        }
        // Argument order puts statsRow in target, the summary in payload and the message view in
        // extra, matching what kind 9 reads. post runs that step on the view's thread.
        statsRow.post(new BackgroundTask(statsRow, summary, message, 9));
    }

    @Override
    public final void run() {
        int i = this.kind;
        Context context = null;
        switch (i) {
            // Kind 0 takes an EventDispatcher, a CodecFormat and a PlayerAction. It opens a
            // transaction on the session's renderer and sends it with code 1017 and a MessageTask
            // built from the format and action. The default branch mirrors this with code 1009 and
            // a ReleaseTask.
            case 0: {
                EventDispatcher dispatcher = (EventDispatcher) this.target;
                CodecFormat format = (CodecFormat) this.payload;
                PlayerAction action = (PlayerAction) this.extra;
                PlayerState session = dispatcher.session;
                Renderer renderer = session.core.renderer;
                Transaction transaction = renderer.newTransaction();
                renderer.send(transaction, 1017, new MessageTask(transaction, format, action, 29));
                return;
            }
            // Kind 1 takes an application Context, a URL and a header map. It reads the start of
            // the URL through a cache-backed source over an HttpDataSourceFactory and runs a
            // CacheTask on it. IO and runtime failures are only logged, so a failed prefetch ends
            // here without reaching anyone.
            case 1: {
                Context appContext = (Context) this.target;
                String url = (String) this.payload;
                Map headers = (Map) this.extra;
                CachedBitmap requestHeaders = new CachedBitmap(24);
                // An empty map leaves the header holder as constructed. Otherwise the holder's
                // entries are replaced under its own lock and its cached value is cleared.
                if (!headers.isEmpty()) {
                    synchronized (requestHeaders) {
                        requestHeaders.value = null;
                        ((HashMap) requestHeaders.entries).clear();
                        ((HashMap) requestHeaders.entries).putAll(headers);
                    }
                }
                DataSourceBuilder upstreamFactory = new DataSourceBuilder();
                SimpleCache cache = PlaybackCacheManager.getCache(appContext);
                SimpleCache readCache = PlaybackCacheManager.getCache(appContext);
                HttpDataSourceFactory dataSourceFactory = new HttpDataSourceFactory(12000, 20000, true, requestHeaders);
                CacheDataSource cacheReader = new CacheDataSource(Objects.requireNonNull(readCache));
                CacheDataSourceCreator cacheDataSourceFactory = new CacheDataSourceCreator(cache, dataSourceFactory, upstreamFactory.createDataSource(), cacheReader, 2 | 1);
                Map emptyHeaders = Collections.EMPTY_MAP;
                Uri uri = Uri.parse(url);
                Assertions.checkNotNull(uri, "The uri must be set.");
                DataSpec dataSpec = new DataSpec(uri, 0L, 1, null, emptyHeaders, 0L, 4194304L, null, 4);
                try {
                    new CacheTask(cacheDataSourceFactory, dataSpec).execute();
                    return;
                } catch (IOException | RuntimeException e) {
                    Log.w("PlaybackPrefetcher", "Playback prefetch skipped: " + e.getMessage());
                    return;
                }
            }
            case 2:
                // Kind 2: target is the ScrollView, and payload and extra are the two views handed
                // to BrowsePage.scrollToChild in that order.
                BrowsePage.scrollToChild((ScrollView) this.target, (View) this.payload, (View) this.extra);
                return;
            case 3: {
                View view = (View) this.target;
                LoadErrorListener listener = (LoadErrorListener) this.payload;
                Object data = this.extra;
                // The listener gets the data only if the view is still attached when the task
                // runs; a detached view drops the result.
                if (view.isAttachedToWindow()) {
                    listener.onResult(data);
                }
                return;
            }
            case 4: {
                PlayerModuleView playerModuleView = (PlayerModuleView) this.target;
                String configJson = (String) this.payload;
                TextChip button1 = (TextChip) this.extra;
                // Reads the favorite state for the config JSON and posts an AttachRunnable to
                // update the button. A runtime failure is logged and leaves the button as it was.
                try {
                    boolean favorite = playerModuleView.aspectConfig.isFavorite(configJson);
                    playerModuleView.postToHandler(new AttachRunnable(playerModuleView, button1, favorite));
                    return;
                } catch (RuntimeException e2) {
                    Log.w("PlayerModuleView", "Failed to refresh favorite state: " + e2.getMessage());
                    return;
                }
            }
            case 5: {
                PlayerModuleView playerModuleView2 = (PlayerModuleView) this.target;
                View selected = (View) this.payload;
                FocusLayout root = (FocusLayout) this.extra;
                playerModuleView2.bringCoverToFront();
                // Focus falls back in order: the selected view first, then the first focusable
                // child of root through ViewUtils, and root itself only if both fail. A null
                // selected skips straight to the second step.
                if ((selected == null || !PlayerModuleView.forceFocus(selected)) && !ViewUtils.requestFirstFocus(root)) {
                    PlayerModuleView.forceFocus(root);
                    return;
                }
                return;
            }
            case 6: {
                PlayerModuleView playerModuleView3 = (PlayerModuleView) this.target;
                DataHolder stream = (DataHolder) this.payload;
                Record record = (Record) this.extra;
                LinkedHashMap linkedHashMap = playerModuleView3.cacheMap;
                String episodeId = (String) stream.third;
                // The record is used only while the stream's third value still equals
                // lastErrorMessage; otherwise the task does nothing.
                if (episodeId.equals(playerModuleView3.lastErrorMessage)) {
                    if (ApiClient.isFresh(record)) {
                        // A fresh record enters the cache map. The first keys in iteration order
                        // are then removed until at most 3 remain; for example, a fourth entry
                        // evicts the first.
                        linkedHashMap.put(episodeId, record);
                        while (linkedHashMap.size() > 3) {
                            linkedHashMap.remove((String) linkedHashMap.keySet().iterator().next());
                        }
                    }
                    View anchor = playerModuleView3.anchorView4;
                    if (anchor != null) {
                        context = anchor.getContext();
                    }
                    String streamUrl = record.key;
                    Map streamHeaders = record.headers;
                    // Without an anchor view there is no context, so nothing is prefetched.
                    if (context != null) {
                        String normalized;
                        if (streamUrl == null) {
                            normalized = "";
                        } else {
                            normalized = streamUrl.trim().toLowerCase(Locale.US);
                        }
                        // only plain progressive streams are prefetched
                        if (!normalized.isEmpty() && !normalized.startsWith("seed://") && (!HlsPlaylistRewriter.isManifestUrl(normalized) && !normalized.contains(".mpd"))) {
                            Context applicationContext = context.getApplicationContext();
                            Map requestHeaders = streamHeaders == null ? Collections.EMPTY_MAP : streamHeaders;
                            // The untrimmed URL is passed on. A null header map becomes the empty
                            // map because kind 1 calls isEmpty on it.
                            new Thread(new BackgroundTask(applicationContext, streamUrl, requestHeaders, 1), "sunshine-playback-prefetch").start();
                        }
                    }
                }
                return;
            }
            case 7: {
                PlayerModuleView playerModuleView4 = (PlayerModuleView) this.target;
                ApiClient apiClient = (ApiClient) this.payload;
                String id = (String) this.extra;
                try {
                    // Fetches the client data, removes the archive with this id stamped with the
                    // current time, and uploads the result. It then posts ActionRunnable code 12;
                    // a runtime failure is logged and posts code 13 instead.
                    apiClient.uploadClientData(AspectArchiveStore.remove(apiClient.fetchClientData(), id, System.currentTimeMillis()));
                    playerModuleView4.postToHandler(new ActionRunnable(playerModuleView4, 12));
                    return;
                } catch (RuntimeException e3) {
                    Log.w("PlayerModuleView", "Failed to delete custom aspect archive: " + e3.getMessage());
                    playerModuleView4.postToHandler(new ActionRunnable(playerModuleView4, 13));
                    return;
                }
            }
            case 8:
                buildCleanupSummary();
                return;
            case 9: {
                final View statsRow = (LinearLayout) this.target;
                final String str = (String) this.payload;
                final View message = (View) this.extra;
                // The subtitle view is found by tag. A missing match or one that is not a TextView
                // leaves the text as it is, and a null summary is shown as empty text. The message
                // view is re-enabled and focused in every case.
                View tv = statsRow.findViewWithTag("profile_quick_subtitle");
                if (tv instanceof TextView) {
                    ((TextView) tv).setText(str == null ? "" : str);
                }
                message.setEnabled(true);
                message.requestFocus();
                return;
            }
            case 10: {
                final Context context2 = (Context) this.target;
                final LinearLayout content = (LinearLayout) this.payload;
                final View scrollView = (ScrollView) this.extra;
                // Kind 10 shows the failure status in content and sets the scroll view's
                // tag_loaded tag to TRUE.
                TvUtils.showStatus(context2, content, "加载失败");
                scrollView.setTag(R.id.tag_loaded, Boolean.TRUE);
                return;
            }
            case 11: {
                CatalogLoader catalogLoader = (CatalogLoader) this.target;
                HandlerExecutor executor = (HandlerExecutor) this.payload;
                AuthPresenter presenter = (AuthPresenter) this.extra;
                // Each outcome goes to the executor rather than running here. A logged-in user
                // gives HistoryAuthTask 0, a logged-out user gives 1, and AuthException gives 2.
                // Any other runtime failure goes to UiActionTask code 23.
                try {
                    if (catalogLoader.repository.fetchUserInfo().loggedIn) {
                        executor.execute(new HistoryAuthTask(presenter, 0));
                    } else {
                        executor.execute(new HistoryAuthTask(presenter, 1));
                    }
                } catch (RuntimeException e4) {
                    if (e4 instanceof AuthException) {
                        executor.execute(new HistoryAuthTask(presenter, 2));
                    } else {
                        executor.execute(new UiActionTask(presenter, e4, 23));
                    }
                }
                return;
            }
            case 12: {
                HomeLayout homeLayout = (HomeLayout) this.target;
                String str2 = (String) this.payload;
                String str3 = (String) this.extra;
                // Only a history, favorite or profile_edit request coming from profile stays on
                // the profile page. Any other pair switches to home and then posts a UiActionTask
                // with the payload string, which runs after the switch.
                if ("profile".equals(str3) && ("history".equals(str2) || "favorite".equals(str2) || "profile_edit".equals(str2))) {
                    homeLayout.switchPage("profile", true);
                    return;
                } else {
                    homeLayout.switchPage("home", false);
                    homeLayout.post(new UiActionTask(homeLayout, str2, 28));
                    return;
                }
            }
            case 13: {
                RenderSession renderSession = (RenderSession) this.target;
                ImmutableListBuilder immutableListBuilder = (ImmutableListBuilder) this.payload;
                PeriodId periodId3 = (PeriodId) this.extra;
                Renderer renderer = renderSession.renderer;
                // The built list is copied into the pipeline. When it is not empty, its first
                // entry becomes firstPeriod and extra becomes lastPeriod; an empty list leaves
                // both as they were.
                ImmutableList streams = immutableListBuilder.build();
                MediaPipeline mediaPipeline = renderer.pipeline;
                BaseDecoder baseDecoder = renderer.decoder;
                mediaPipeline.streams = ListBuilders.copyOf(streams);
                if (!streams.isEmpty()) {
                    mediaPipeline.firstPeriod = (PeriodId) streams.get(0);
                    mediaPipeline.lastPeriod = periodId3;
                }
                // The pipeline period is created only once. Attaching then uses the decoder's
                // current position, which requires the decoder to be a PlaybackEngine.
                if (((PeriodId) mediaPipeline.period) == null) {
                    mediaPipeline.period = MediaPipeline.create(baseDecoder, (ListBuilders) mediaPipeline.streams, (PeriodId) mediaPipeline.firstPeriod, (FormatHolder) mediaPipeline.format);
                }
                mediaPipeline.attach(((PlaybackEngine) baseDecoder).getPosition());
                return;
            }
            default: {
                // Every kind without its own case ends here, including values above 13 and
                // negative values.
                EventDispatcher dispatcher = (EventDispatcher) this.target;
                CodecFormat format = (CodecFormat) this.payload;
                PlayerAction action = (PlayerAction) this.extra;
                PlayerState session = dispatcher.session;
                Renderer renderer = session.core.renderer;
                Transaction transaction = renderer.newTransaction();
                renderer.send(transaction, 1009, new ReleaseTask(transaction, format, action));
                return;
            }
        }
    }

    /**
     * Argument order differs from the field order: first target, then payload, then extra, and the
     * kind last.
     */
    public BackgroundTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
        this.extra = obj3;
    }
}
