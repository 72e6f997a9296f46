/*
 * Runs one of four short jobs chosen by kind: two finish an auth panel's session request, one
 * fetches a video's detail, and one builds the detail screen and starts playback. The player path
 * is a two-step hand-off. A kind-2 task fetches detail through ApiClient, then posts a kind-3 task
 * through the owner's postToHandler. That task lays out the screen on the UI thread and calls
 * loadEpisode. Every field is final and typed as Object, and run casts each one according to kind.
 * All mutable state lives on the AuthPanel or PlayerModuleView passed in as owner.
 */
package app.account.ui;

import app.api.ApiClient;
import app.catalog.SiteConfig;
import app.focus.FocusListener;
import app.image.FocusHighlightDrawable;
import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.PosterCardView;
import app.image.TvUtils;
import app.layout.LayoutFactory;
import app.model.AuthInfo;
import model.PlaySnapshot;
import app.model.EpisodeInfo;
import app.model.PlaylistData;
import app.model.SearchItem;
import app.model.SourceEntry;
import app.playback.BackgroundTask;
import app.playback.cache.DanmakuSource;
import app.player.ClickHandler;
import app.player.DanmakuOverlayView;
import app.player.DelayedFocusTask;
import app.player.FocusChangeHandler2;
import app.player.GridRefreshTask;
import app.player.KeyHandler;
import app.player.LayoutChangeHandler;
import app.player.LoadingOverlayView;
import app.player.MenuClickHandler;
import app.player.PlayerModuleView;
import app.player.SettingsPanelHandler;
import app.player.TimeFormatter;
import app.player.VisibilityTask;
import app.player.VodParser;
import app.ui.MediaHelper;
import app.text.TextFactory;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Collections;
import java.util.List;
import ui.ViewUtils;

/**
 * Runnable for short auth panel and player detail callbacks; {@code kind} selects the action.
 */
public final class PlayerTask implements Runnable {
    /**
     * Selects the branch in run: 0 is auth failure, 1 is an auth session update, 2 is the detail
     * fetch, and any other value goes to the detail layout.
     */
    public final int kind;
    /**
     * Holds an AuthPanel for kinds 0 and 1 and a PlayerModuleView otherwise; run casts it without
     * checking.
     */
    public final Object owner;
    public final Context context;
    public final ApiClient source;
    /**
     * Holds the AuthInfo for kinds 0 and 1, the vodId String for kind 2, and the target
     * LinearLayout for kind 3.
     */
    public final Object payload;
    /**
     * Holds the RuntimeException or PlaySnapshot for kinds 0 and 1, the container LinearLayout for
     * kind 2, and the fetched PlaylistData for kind 3.
     */
    public final Object extra;

    /**
     * Auth panel task: session must be a RuntimeException for kind 0 and a PlaySnapshot for kind
     * 1.
     */
    public PlayerTask(AuthPanel owner, Context context, ApiClient source, AuthInfo info, Object session, int kind) {
        // The caller supplies kind here, so it must be 0 or 1; any other value sends the auth
        // arguments into the player branches, whose casts expect a PlayerModuleView.
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.source = source;
        this.payload = info;
        this.extra = session;
    }

    @Override public void run() {
        // Each case casts owner, payload and extra to the types its constructor stored, so the
        // constructor used must match kind.
        switch (kind) {
            case 0: authFailure((AuthPanel) owner, context, source, (AuthInfo) payload, (RuntimeException) extra); break;
            case 1: authSession((AuthPanel) owner, context, source, (AuthInfo) payload, (PlaySnapshot) extra); break;
            // The thread that runs this case also runs the blocking fetch; the layout step reaches
            // the UI thread only through postToHandler.
            case 2: playerDetail((PlayerModuleView) owner, source, (String) payload, (LinearLayout) extra, context); break;
            default: layoutDetail((PlayerModuleView) owner, (LinearLayout) payload, (PlaylistData) extra, context, source); break;
        }
    }

        /** Authentication session failure/retry UI update. Requires UI thread. */
    private static void authFailure(AuthPanel owner, final Context context, final ApiClient capture, final AuthInfo current, RuntimeException error) {
        // qrSupported is read before the attach check, so a null current throws even when the
        // panel is gone.
        final AuthPanel account = owner;
        final boolean qrSupported = current.qrSupported;
        // A detached status view means the panel is no longer shown, so session, generating and
        // the queued flags are all left untouched.
        if (account.statusText == null || !account.statusText.isAttachedToWindow()) {
            return;
        }
        // Clearing session and generating before updateRefreshButton lets the button reflect the
        // idle state, and it lets startSession below begin a fresh request.
        account.session = null;
        account.generating = false;
        account.updateRefreshButton();
        // A refresh queued while generating takes priority over showing the error. forceRefresh
        // is read before both flags are cleared, and they are cleared before startSession so that
        // a new request can set them again.
        if (account.refreshQueued) {
            final boolean expired = account.forceRefresh;
            account.refreshQueued = false;
            account.forceRefresh = false;
            account.startSession(context, capture, current, expired);
            return;
        }
        // Without a queued refresh, the panel switches to its error state: the status is set, the
        // QR code is blanked, the label offers a retry or a device-code login, and the hint shows
        // the error text.
        account.setStatus("当前不可用");
        if (account.qrImage != null) {
            account.qrImage.setImageBitmap(null);
            account.qrImage.setBackgroundColor(Color.TRANSPARENT);
        }
        if (account.qrLabel != null) {
            // When QR login is unsupported, the label is hidden with GONE and its text serves only
            // as a placeholder.
            account.qrLabel.setText(qrSupported ? "生成失败，确认重试" : "使用设备码登录");
            account.qrLabel.setVisibility(qrSupported ? View.VISIBLE : View.GONE);
        }
        // Passing an empty code clears any device code left from the failed session.
        account.showDeviceCode(context, "");
        if (account.hintText != null) account.hintText.setText(AuthPanel.errorMessageOf(error));
        if (account.cancelButton != null) account.cancelButton.setVisibility(View.GONE);
    }

        /** Authentication session state update. Requires UI thread. */
    private static void authSession(AuthPanel owner, Context context, ApiClient capture, AuthInfo current, PlaySnapshot view) {
        // The flag is reset before the attach check, so it is cleared even when the panel has been
        // dismissed.
        owner.expiryStopped = false;
        if (owner.statusText == null || !owner.statusText.isAttachedToWindow()) {
            return;
        }
        // All rendering of the new snapshot is delegated; this wrapper only guards against a
        // detached panel.
        owner.onSessionUpdate(context, capture, current, view);
    }


    /** Async detail loading. */
    private static void playerDetail(final PlayerModuleView owner, final ApiClient db, final String session, final LinearLayout view, final Context context) {
        try {
            // The previous selection is restored before the fetch, so layoutDetail sees it on the
            // owner.
            owner.restoreSelection(db, session);
            // The owner's config.hasSource is passed as the second flag, and the third argument is
            // always false.
            final PlaylistData detail = db != null ? db.fetchVideoDetail(session, owner.config.hasSource, false) : db.fetchVideoDetail(session, false, false);
            // This uses the kind-3 constructor, whose argument order is container, detail,
            // context, source, unlike the kind-2 one.
            owner.postToHandler(new PlayerTask(owner, view, detail, context, db));
        } catch (RuntimeException exception) {
            // Any RuntimeException from the restore or the fetch is logged with the vodId, and a
            // ViewUpdater carrying the exception is posted in place of the layout task.
            Log.e("PlayerModuleView", "Failed to load player detail for vodId=" + session + ": " + exception.getMessage(), exception);
            owner.postToHandler(new ViewUpdater(owner, view, exception, context, 3));
        }
    }


    /** Detail layout. Requires UI thread. */
    private static void layoutDetail(final PlayerModuleView controller, final LinearLayout split, final PlaylistData result, Context context, ApiClient db) {
        final LinearLayout panel = split;
        final PlaylistData detail = result;
        final Context retry = context;
        // The container may have been removed while the fetch ran; in that case nothing is changed
        // on the controller.
        if (!panel.isAttachedToWindow()) return;

        // A non-empty webUrl opens the item in an external viewer, and the method returns before
        // any player state is set. FLAG_ACTIVITY_NEW_TASK is required because the Context may not
        // be an Activity. A failed start, such as no matching app, is swallowed.
        if (!PlayerModuleView.trimToEmpty(detail.item.webUrl).isEmpty()) {
            String webUrl = PlayerModuleView.trimToEmpty(detail.item.webUrl);
            if (retry != null && !webUrl.isEmpty()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    retry.startActivity(intent);
                } catch (RuntimeException ignored) {
                }
            }
            return;
        }
        // The fetched playlist replaces the old one. The selection resets to the first visible
        // source, episode 0, page 0 and ascending order before the history resume may override it.
        controller.playlist = detail;
        controller.currentIndex = VodParser.firstVisibleIndex(detail.sources);
        controller.selectedIndex = 0;
        controller.episodePage = 0;
        controller.episodeDescending = false;
        final PlayerModuleView owner = controller;
        // hasCustomLayout is set to true at the end of this block, so the history resume runs only
        // once per controller even if the detail is laid out again.
        if (owner.playlist != null && !owner.hasCustomLayout) {
            // config holds the history entry's resume state (SourceState.applyConfig): timeoutMs is
            // the position, lifetimeMs the duration, tag the source and minRetries the episode.
            long positionMs = owner.config.timeoutMs;
            long durationMs = owner.config.lifetimeMs;
            String sourceName = owner.config.tag;
            int episodeIndex = owner.config.minRetries;
            List<SourceEntry> sources = owner.playlist.sources;
            // A value of -1 means no saved source matched; the fallbacks below fill it in.
            int matchingSourceIndex = -1;
            // Match the saved source by its name first, then by the mapped label.
            if (sources != null && !sources.isEmpty() && !PlayerModuleView.normalize(sourceName).isEmpty()) {
                for (int i = 0; i < sources.size(); i++) {
                    SourceEntry entry = sources.get(i);
                    if (entry == null) continue;
                    // Sources without episodes are never matched, so a resume cannot land on an
                    // empty source.
                    if (entry.episodes.isEmpty()) continue;
                    String desired = PlayerModuleView.normalize(sourceName);
                    String candidateName = entry.name;
                    String candidateDisplayName = entry.displayName;
                    String normalizedName = PlayerModuleView.normalize(candidateName);
                    String normalizedDisplayName = PlayerModuleView.normalize(candidateDisplayName);
                    // A source matches when the saved name equals its name or display name, when
                    // the display name contains the saved name, or when the saved name contains a
                    // non-empty display name. For example, a saved "hd" matches the display "hd
                    // line". The emptiness test is needed because every string contains "", so an
                    // empty display name would otherwise match anything.
                    if (!desired.isEmpty() && (desired.equals(normalizedName) || desired.equals(normalizedDisplayName) || normalizedDisplayName.contains(desired) || (!normalizedDisplayName.isEmpty() && desired.contains(normalizedDisplayName)))) {
                        matchingSourceIndex = i;
                        break;
                    }
                    // The second pass maps the saved name, the source name and the display name
                    // through the config's label table, keyed by normalizeKey. It matches when the
                    // mapped saved name is non-empty and equals any of the mapped or normalized
                    // candidate names.
                    if (owner.aspectConfig != null) {
                        String rawDesired = (String) owner.aspectConfig.loadAppConfig().labels.get(SiteConfig.normalizeKey(desired));
                        String mappedDesired = PlayerModuleView.normalize(rawDesired == null ? "" : rawDesired);
                        String rawCandidate = (String) owner.aspectConfig.loadAppConfig().labels.get(SiteConfig.normalizeKey(candidateName));
                        String mappedCandidate = PlayerModuleView.normalize(rawCandidate == null ? "" : rawCandidate);
                        String rawDisplay = (String) owner.aspectConfig.loadAppConfig().labels.get(SiteConfig.normalizeKey(candidateDisplayName));
                        String mappedDisplay = PlayerModuleView.normalize(rawDisplay == null ? "" : rawDisplay);
                        if (!mappedDesired.isEmpty() && (mappedDesired.equals(mappedCandidate) || mappedDesired.equals(mappedDisplay) || mappedDesired.equals(normalizedDisplayName) || mappedDesired.equals(normalizedName))) {
                            matchingSourceIndex = i;
                            break;
                        }
                    }
                }
            }
            // Without a name match, the current index is used, which is the first visible source
            // set above.
            if (matchingSourceIndex < 0) {
                matchingSourceIndex = owner.currentIndex;
            }
            // The range check covers a first-visible result of -1 as well as an out-of-range
            // index; in either case firstVisibleIndex is asked again.
            if (matchingSourceIndex < 0 || matchingSourceIndex >= owner.playlist.sources.size()) {
                matchingSourceIndex = VodParser.firstVisibleIndex(owner.playlist.sources);
            }
            if (matchingSourceIndex >= 0) {
                owner.currentIndex = matchingSourceIndex;
                SourceEntry source = owner.playlist.sources.get(matchingSourceIndex);
                int matchingEpisodeIndex = -1;
                List<EpisodeInfo> episodes = source == null ? null : source.episodes;
                if (episodes != null && !episodes.isEmpty()) {
                    // The saved value is first compared with each episode's own index field, not
                    // with its position in the list.
                    if (episodeIndex >= 0) {
                        for (int i = 0; i < episodes.size(); i++) {
                            EpisodeInfo episode = episodes.get(i);
                            if (episode != null && episode.index == episodeIndex) {
                                matchingEpisodeIndex = i;
                                break;
                            }
                        }
                    }
                    // If no episode carries the saved index, the saved value is used as a list
                    // position and clamped. For example, a saved 12 with 10 episodes gives 0, and
                    // a saved -1 gives 0.
                    if (matchingEpisodeIndex < 0) {
                        matchingEpisodeIndex = Math.max(0, episodeIndex);
                        if (matchingEpisodeIndex >= episodes.size()) {
                            matchingEpisodeIndex = 0;
                        }
                    }
                }
                // With an empty or null episode list, matchingEpisodeIndex stays -1 and
                // selectedIndex keeps the 0 set earlier.
                if (matchingEpisodeIndex >= 0) {
                    owner.selectedIndex = matchingEpisodeIndex;
                }
                Log.i("PlayerModuleView", "History resume matched vodId=" + owner.getVideoTitle()
                        + " savedSource=" + PlayerModuleView.trimToEmpty(sourceName)
                        + " savedFj=" + episodeIndex
                        + " matchedSourceName=" + source.name.trim()
                        + " matchedDisplayName=" + source.displayName.trim()
                        + " matchedSourceIndex=" + owner.currentIndex
                        + " matchedEpisodeIndex=" + owner.selectedIndex
                        + " matchedEpisodeFj=" + (owner.selectedIndex >= 0 && owner.selectedIndex < source.episodes.size()
                        ? source.episodes.get(owner.selectedIndex).index
                        : -1)
                        + " resumePositionMs=" + positionMs
                        + " resumeDurationMs=" + durationMs);
            }
            // The episode page is derived from the resumed selection, so the panel opens on the
            // page that shows that episode.
            owner.episodePage = owner.computePage(owner.selectedIndex);
            // Only a positive saved position triggers a seek. It is stored in several fields at
            // once: lastSeekTime, loadedAtMs and the seek target. lastProgress is set one past the
            // current playbackRequestSerial.
            if (positionMs > 0L) {
                owner.lastSeekTime = positionMs;
                owner.lastProgress = owner.playbackRequestSerial + 1;
                owner.loadedAtMs = positionMs;
                owner.ended = true;
                owner.setSeekTarget(positionMs);
                if (owner.fullscreenState != null) {
                    // If the saved duration is not positive, the player's own getDuration value is
                    // shown.
                    owner.fullscreenState.setTimes(positionMs, durationMs > 0L ? durationMs : owner.getDuration(), PlayerModuleView.currentTimeText());
                }
                owner.seekTo(positionMs);
            }
            owner.hasCustomLayout = true;
        }
        // The panel is cleared and reset before either the empty-state message or the full layout
        // is added.
        panel.removeAllViews();
        panel.setMinimumHeight(0);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);

        // The || short-circuits, so a negative currentIndex never reaches sources.get. Even in
        // this empty state, playback is still attempted from the first visible source.
        if (controller.currentIndex < 0 || controller.playlist.sources.get(controller.currentIndex).episodes.isEmpty()) {
            TvUtils.showStatus(retry, panel, "没有可播放分集");
            controller.postLayoutRefresh();
            if (db != null) {
                int sourceIndex = controller.currentIndex;
                if (sourceIndex < 0) sourceIndex = VodParser.firstVisibleIndex(detail.sources);
                if (sourceIndex < 0) {
                    controller.onPlaybackError(new IllegalStateException("详情没有可播放分集"));
                    return;
                }
                SourceEntry source = detail.sources.get(sourceIndex);
                List<EpisodeInfo> episodes = source.episodes;
                if (episodes.isEmpty()) {
                    controller.onPlaybackError(new IllegalStateException("详情没有可播放分集"));
                    return;
                }
                // An out-of-range selection falls back to the first episode.
                int episodeIndex = controller.selectedIndex >= 0 && controller.selectedIndex < episodes.size() ? controller.selectedIndex : 0;
                Log.i("PlayerModuleView", "History resume parse start vodId=" + controller.getVideoTitle() + " sourceName=" + source.name.trim() + " displayName=" + source.displayName.trim() + " sourceIndex=" + sourceIndex + " episodeIndex=" + episodeIndex + " episodeFj=" + episodes.get(episodeIndex).index + " resumePositionMs=" + controller.lastSeekTime);
                controller.loadEpisode(source, episodes.get(episodeIndex), 1, false);
            } else {
                // Without an ApiClient, playback cannot start, and an error is reported in its
                // place.
                controller.onPlaybackError(new IllegalStateException("未接入真实后端仓库"));
            }
            return;
        }
        // This column holds the player row, the source and episode lists, and the related grid,
        // with a width scaled from 1680 reference units.
        LinearLayout cinema = new LinearLayout(retry);
        cinema.setOrientation(LinearLayout.VERTICAL);
        cinema.setGravity(Gravity.CENTER_HORIZONTAL);
        cinema.setBackgroundColor(Color.TRANSPARENT);
        cinema.setClipChildren(false);
        cinema.setClipToPadding(false);
        panel.addView(cinema, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(retry, 1680), ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wide = new LinearLayout(retry);
        wide.setOrientation(LinearLayout.HORIZONTAL);
        wide.setBackgroundColor(Color.TRANSPARENT);
        wide.setClipChildren(false);
        wide.setClipToPadding(false);
        int dw = retry.getResources().getDisplayMetrics().widthPixels;
        // Both expressions compute the player width: min(dw - 24, 1680) - 24 - maxOffset - 20, in
        // scaled units. sw applies a 16:9 height to that width, and sh adds 20. For example, if
        // the scaled values equal the reference ones with dw = 1920 and maxOffset = 560, rw = 1680
        // - 24 - 560 - 20 = 1076, sw = round(605.25) = 605 and sh = 625.
        int sw = Math.round((Math.min(dw - TvUtils.scaleToReferenceWidth(dw, 24), TvUtils.scaleToReferenceWidth(dw, 1680)) - TvUtils.scaleToReferenceWidth(dw, 24) - VodParser.getMaxOffset(dw) - TvUtils.scaleToReferenceWidth(dw, 20)) * 9f / 16f);
        int sh = sw + TvUtils.scaleToReferenceWidth(dw, 20);
        // The info panel takes exactly maxOffset in width. With the 20 margin added at infoParams,
        // the row stays within the width used for rw.
        int imw = VodParser.getMaxOffset(dw);
        int rw = Math.min(dw - TvUtils.scaleToReferenceWidth(dw, 24), TvUtils.scaleToReferenceWidth(dw, 1680)) - TvUtils.scaleToReferenceWidth(dw, 24) - VodParser.getMaxOffset(dw) - TvUtils.scaleToReferenceWidth(dw, 20);
        // The frame hosts the player surface and its overlays. It does not clip children, so focus
        // effects can extend past its edges.
        FrameLayout frame = new FrameLayout(retry);
        frame.setBackgroundColor(0xFF000000);
        frame.setClipToPadding(false);
        frame.setClipChildren(false);
        controller.containerLayout = frame;
        // The layout replaces the player views, so the playing flag and the adapter are reset
        // before the new ones are created.
        controller.isPlaying2 = false;
        controller.adapter = null;
        String current = PlayerModuleView.currentTimeText();
        // The fullscreen time state starts at 00:00 / 00:00, with the current clock text.
        TimeFormatter output = new TimeFormatter();
        output.data = "";
        output.text = "";
        output.first = "00:00";
        output.second = "00:00";
        output.text = current == null ? "" : current;
        controller.fullscreenState = output;
        // The frame takes D-pad focus but not touch focus, and the player view below is made
        // non-focusable so that focus stays on the frame.
        frame.setFocusable(true);
        frame.setFocusableInTouchMode(false);
        frame.setOnClickListener(new ClickHandler(controller, 2));
        frame.setOnKeyListener(new KeyHandler(controller, 1));
        // A view keeps only one focus-change listener, so the FocusChangeHandler2 set further down
        // replaces this one.
        frame.setOnFocusChangeListener(new FocusListener(1));
        // Only this inner container clips, so the video surface is cut to the frame's bounds while
        // the overlays on the outer frame are not.
        controller.clipContainer = new FrameLayout(retry);
        controller.clipContainer.setBackgroundColor(0xFF000000);
        controller.clipContainer.setClipChildren(true);
        controller.clipContainer.setClipToPadding(true);
        frame.addView(controller.clipContainer, new FrameLayout.LayoutParams(-1, -1));
        // The player is created for the current player type, and its view is inserted as the
        // bottom layer.
        controller.mediaPlayer = controller.createPlayer(retry, controller.currentPlayerType);
        controller.anchorView4 = controller.mediaPlayer.getView();
        if (controller.anchorView4 != null) {
            controller.anchorView4.setFocusable(false);
            controller.anchorView4.setFocusableInTouchMode(false);
            controller.anchorView4.setOnFocusChangeListener(new FocusChangeHandler2(controller, 1));
        }
        controller.clipContainer.addView(controller.anchorView4, new FrameLayout.LayoutParams(-1, -1));
        frame.addOnLayoutChangeListener(new LayoutChangeHandler(controller, 0));
        // The loading box is a fixed 280x176 scaled box centred in the frame.
        controller.loadingInfo = new LoadingOverlayView(retry);
        controller.loadingInfo.setPlayerLoadingStatus("");
        controller.loadingInfo.setElevation(ViewUtils.scaleToScreenWidth(retry, 16));
        FrameLayout.LayoutParams m = new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(retry, 280), ViewUtils.scaleToScreenWidth(retry, 176), Gravity.CENTER);
        frame.addView(controller.loadingInfo, m);
        controller.danmakuView = new DanmakuOverlayView(retry);
        // Danmaku is shown only when no fullscreen panel exists.
        controller.danmakuView.setDanmakuVisible(controller.fullscreenPanel == null);
        // The elevations set the stacking order: the loading box and danmaku at 16, the error
        // overlay at 17, and bodyFrame on top at 18.
        controller.danmakuView.setElevation(ViewUtils.scaleToScreenWidth(retry, 16));
        controller.danmakuView.setTranslationZ(ViewUtils.scaleToScreenWidth(retry, 16));
        controller.applyDanmakuSettings(controller.danmakuView);
        frame.addView(controller.danmakuView, new FrameLayout.LayoutParams(-1, -1));
        controller.danmakuView.bringToFront();
        // This error overlay stays hidden until needed. It holds a two-line message and three
        // buttons wired to ClickHandler kinds 3, 4 and 6.
        controller.bottomOverlay = new LinearLayout(retry);
        controller.bottomOverlay.setOrientation(LinearLayout.VERTICAL);
        controller.bottomOverlay.setGravity(Gravity.CENTER);
        int s = 24;
        controller.bottomOverlay.setPadding(ViewUtils.scaleToScreenWidth(retry, s), ViewUtils.scaleToScreenWidth(retry, 16), ViewUtils.scaleToScreenWidth(retry, s), ViewUtils.scaleToScreenWidth(retry, 18));
        controller.bottomOverlay.setBackgroundColor(0x00000000);
        controller.bottomOverlay.setVisibility(View.GONE);
        controller.bottomOverlay.setElevation(ViewUtils.scaleToScreenWidth(retry, 17));
        controller.bottomOverlay.setTranslationZ(ViewUtils.scaleToScreenWidth(retry, 17));
        controller.bottomText = TextFactory.createText(retry, "", 26, -1, Typeface.BOLD);
        controller.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ViewUtils.scaleToScreenWidth(retry, 26));
        controller.bottomText.setGravity(Gravity.CENTER);
        controller.bottomText.setSingleLine(false);
        controller.bottomText.setMaxLines(2);
        controller.bottomText.setEllipsize(TextUtils.TruncateAt.END);
        controller.bottomOverlay.addView(controller.bottomText, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(retry, 520), ViewUtils.scaleToScreenWidth(retry, 68)));
        LinearLayout button = new LinearLayout(retry);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER);
        controller.primaryButton = PlayerModuleView.createDialogButton(retry, "刷新重试");
        controller.primaryButton.setOnClickListener(new ClickHandler(controller, 3));
        controller.fallbackProvider = PlayerModuleView.createDialogButton(retry, "更换播放器");
        controller.fallbackProvider.setOnClickListener(new ClickHandler(controller, 4));
        controller.switchLineButton = PlayerModuleView.createDialogButton(retry, "切换线路");
        controller.switchLineButton.setOnClickListener(new ClickHandler(controller, 6));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(retry, 132), ViewUtils.scaleToScreenWidth(retry, 48));
        params.leftMargin = ViewUtils.scaleToScreenWidth(retry, 8);
        params.rightMargin = ViewUtils.scaleToScreenWidth(retry, 8);
        button.addView(controller.primaryButton, params);
        // The copy constructor gives each button its own params object with the same size and
        // margins.
        button.addView(controller.fallbackProvider, new LinearLayout.LayoutParams(params));
        button.addView(controller.switchLineButton, new LinearLayout.LayoutParams(params));
        controller.bottomOverlay.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.scaleToScreenWidth(retry, 54)));
        frame.addView(controller.bottomOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.scaleToScreenWidth(retry, 156), Gravity.CENTER));
        // This transparent top layer hosts the focus highlight. It is non-focusable and
        // non-clickable so it does not take input from the player frame.
        controller.bodyFrame = new FrameLayout(retry);
        controller.bodyFrame.setFocusable(false);
        controller.bodyFrame.setFocusableInTouchMode(false);
        controller.bodyFrame.setClickable(false);
        controller.bodyFrame.setClipChildren(false);
        controller.bodyFrame.setClipToPadding(false);
        controller.bodyFrame.setBackgroundColor(Color.TRANSPARENT);
        controller.bodyFrame.setElevation(ViewUtils.scaleToScreenWidth(retry, 18));
        controller.bodyFrame.setTranslationZ(ViewUtils.scaleToScreenWidth(retry, 18));
        frame.addView(controller.bodyFrame, new FrameLayout.LayoutParams(-1, -1));
        // The highlight drawable is told to track the frame, to search its descendants for focus
        // and to use no fill. The bounds are updated or the overlay invalidated after each change.
        controller.controller = new DanmakuSource(controller.bodyFrame);
        ((FocusHighlightDrawable) controller.controller.secondary).focusTarget = frame;
        controller.controller.updateOverlayBounds();
        controller.controller.invalidateOverlay();
        ((FocusHighlightDrawable) controller.controller.secondary).searchDescendants = true;
        controller.controller.updateOverlayBounds();
        controller.controller.invalidateOverlay();
        ((FocusHighlightDrawable) controller.controller.secondary).fillColor = 0;
        controller.controller.invalidateOverlay();
        // The second layout listener and the focus handler are added after the highlight exists.
        // The focus task is posted so it runs once the frame has been attached.
        frame.addOnLayoutChangeListener(new LayoutChangeHandler(controller, 1));
        frame.setOnFocusChangeListener(new FocusChangeHandler2(controller, 0));
        frame.post(new DelayedFocusTask(controller, frame, 0));
        controller.bringOverlaysToFront();
        controller.refreshOverlayOrder();
        // The frame size comes from the computations above: rw wide and sh tall.
        wide.addView(frame, new LinearLayout.LayoutParams(rw, sh));
        PlaylistData detailData = controller.playlist;
        LinearLayout infoPanel = new LinearLayout(retry);
        infoPanel.setOrientation(LinearLayout.VERTICAL);
        infoPanel.setPadding(ViewUtils.scaleToScreenWidth(retry, 22), ViewUtils.scaleToScreenWidth(retry, 22), ViewUtils.scaleToScreenWidth(retry, 22), ViewUtils.scaleToScreenWidth(retry, 22));
        ViewGroup record = LayoutFactory.createRow(retry, 0, 48);
        ImageView coverImage = new ImageView(retry);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SearchItem detailItem = detailData.item;
        // The empty-cover label is shown when no image URL is chosen; VisibilityTask is handed to
        // the loader along with it.
        String coverUrl = PosterCardView.chooseImageUrl(detailItem, 1);
        int coverWidth = ViewUtils.scaleToScreenWidth(retry, 144);
        // The cover uses a 2:3 ratio; at scale 1, a width of 144 gives a height of 216.
        int coverHeight = Math.round((float) coverWidth * 1.5f);
        FrameLayout coverBox = new FrameLayout(retry);
        coverBox.addView(coverImage, new FrameLayout.LayoutParams(-1, -1));
        TextView emptyCover = TextFactory.createText(retry, "暂无图片", 18, 0xFFB9C7DA, Typeface.BOLD);
        emptyCover.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ViewUtils.scaleToScreenWidth(retry, 18));
        emptyCover.setGravity(Gravity.CENTER);
        emptyCover.setVisibility(coverUrl.isEmpty() ? View.VISIBLE : View.GONE);
        coverBox.addView(emptyCover, new FrameLayout.LayoutParams(-1, -1));
        ImageLoader.display(coverImage, coverUrl, new VisibilityTask(emptyCover, 1), ImageKind.COVER, 420, 640);
        record.addView(coverBox, new LinearLayout.LayoutParams(coverWidth, coverHeight));
        LinearLayout metaColumn = new LinearLayout(retry);
        metaColumn.setOrientation(LinearLayout.VERTICAL);
        metaColumn.setGravity(Gravity.BOTTOM);
        // The metadata column takes the remaining width with a weight of 1. Its height equals the
        // cover, and content is aligned to the bottom.
        LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(0, coverHeight, 1);
        metaParams.leftMargin = ViewUtils.scaleToScreenWidth(retry, 16);
        record.addView(metaColumn, metaParams);
        TextView titleText = TextFactory.createText(retry, detailItem.title, 34, -1, Typeface.BOLD);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ViewUtils.scaleToScreenWidth(retry, 34));
        titleText.setSingleLine(false);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.TOP | Gravity.LEFT);
        // The title gets height 0 with a weight of 1, so it fills the space above the labeled rows
        // and leaves them at the bottom of the column.
        metaColumn.addView(titleText, new LinearLayout.LayoutParams(-1, 0, 1));
        PlayerModuleView.addLabeledText(retry, metaColumn, "演员", detailItem.actors, 1);
        PlayerModuleView.addLabeledText(retry, metaColumn, "剧情", detailItem.genres, 1);
        PlayerModuleView.addInfoRow(retry, metaColumn, "年份", detailItem.year);
        PlayerModuleView.addInfoRow(retry, metaColumn, "状态", detailItem.status);
        PlayerModuleView.addInfoRow(retry, metaColumn, "评分", detailItem.score);
        infoPanel.addView(record, new LinearLayout.LayoutParams(-1, -2));
        PlayerModuleView.addDivider(retry, infoPanel);
        // HTML in the description is converted to text before display, which is capped at six
        // lines.
        String desc = PlayerModuleView.htmlToText(detailItem.description);
        TextView summaryText = TextFactory.createText(retry, desc, 19, 0xFFB9C7DA, Typeface.NORMAL);
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ViewUtils.scaleToScreenWidth(retry, 19));
        summaryText.setSingleLine(false);
        summaryText.setMaxLines(6);
        summaryText.setEllipsize(TextUtils.TruncateAt.END);
        summaryText.setLineSpacing(0f, 1.7f);
        summaryText.setGravity(Gravity.TOP | Gravity.LEFT);
        infoPanel.addView(summaryText, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout buttonRow = new LinearLayout(retry);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);
        // The button row is stored as gestureLayer on the controller.
        controller.gestureLayer = buttonRow;
        View details = PlayerModuleView.createDialogButton(retry, "全屏");
        details.setTag("first_content_focus");
        details.setOnClickListener(new ClickHandler(controller, 7));
        buttonRow.addView(details, PlayerModuleView.weightedButtonParams(retry, true));
        View favorite = PlayerModuleView.createDialogButton(retry, "收藏");
        favorite.setOnClickListener(new ActionClickListener(controller, favorite, 2));
        buttonRow.addView(favorite, PlayerModuleView.weightedButtonParams(retry, true));
        final PlaylistData playlistForFav = controller.playlist;
        // The favorite state is checked on its own thread. The check needs both a playlist and
        // aspectConfig, and BackgroundTask receives the button.
        if (playlistForFav != null && controller.aspectConfig != null) {
            final String vodId = playlistForFav.item.id;
            new Thread(new BackgroundTask(controller, vodId, favorite, 4), "sunshine-favorite-check").start();
        }
        View aboutBtn = PlayerModuleView.createDialogButton(retry, "简介");
        aboutBtn.setOnClickListener(new MenuClickHandler(controller, retry, 0));
        buttonRow.addView(aboutBtn, PlayerModuleView.weightedButtonParams(retry, false));
        // The row's key handling is delegated to SettingsPanelHandler kinds 6, 7 and 8 and to
        // MediaHelper 15.
        ViewUtils.setRowKeyListener(buttonRow, new SettingsPanelHandler(controller, 6), new SettingsPanelHandler(controller, 7), new SettingsPanelHandler(controller, 8), new MediaHelper(15));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(retry, 48));
        rowParams.topMargin = ViewUtils.scaleToScreenWidth(retry, 22);
        infoPanel.addView(buttonRow, rowParams);
        // The info panel matches the player height sh, so both halves of the row line up.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(imw, sh);
        infoParams.leftMargin = ViewUtils.scaleToScreenWidth(retry, 20);
        wide.addView(infoPanel, infoParams);
        cinema.addView(wide, new LinearLayout.LayoutParams(-1, sh));
        List<SourceEntry> sources = controller.playlist.sources;
        controller.listLayout = new LinearLayout(retry);
        controller.listLayout.setOrientation(LinearLayout.VERTICAL);
        controller.listLayout.setClipChildren(false);
        controller.listLayout.setClipToPadding(false);
        controller.listLayout.setPadding(ViewUtils.scaleToScreenWidth(retry, 22), ViewUtils.scaleToScreenWidth(retry, 20), ViewUtils.scaleToScreenWidth(retry, 22), ViewUtils.scaleToScreenWidth(retry, 22));
        controller.listLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(-1, -2);
        categoryParams.topMargin = ViewUtils.scaleToScreenWidth(retry, 18);
        cinema.addView(controller.listLayout, categoryParams);
        // The source row is built before the episode panel, and the episode panel is filled from
        // controller.getItems.
        controller.addSourceRow(retry, controller.listLayout, sources);
        controller.buildEpisodePanel(retry, controller.listLayout, controller.getItems());
        // A null related list is treated as empty, which drops the heading and the grid.
        List<SearchItem> detailRelated = controller.playlist.related == null ? Collections.<SearchItem>emptyList() : controller.playlist.related;
        if (!detailRelated.isEmpty()) {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(retry, 52));
            titleParams.topMargin = ViewUtils.scaleToScreenWidth(retry, 28);
            cinema.addView(TextFactory.createTitle(retry, "相关推荐"), titleParams);
            // The grid has 7 columns, with one poster card per related item and each cell sized
            // against 1864 reference units.
            GridLayout grid = TextFactory.createGrid(retry, 7);
            for (SearchItem item : detailRelated) {
                PosterCardView card = new PosterCardView(retry, item, 1, 0);
                card.setSearchOrigin(false);
                GridLayout.LayoutParams p = new GridLayout.LayoutParams();
                TextFactory.configureGridItem(retry, grid, p, 1864);
                grid.addView(card, p);
            }
            ViewUtils.setGridKeyListener(grid, 7, new SettingsPanelHandler(controller, 5), null, new MediaHelper(15), new MediaHelper(15));
            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, -2);
            cinema.addView(grid, gridParams);
            TextFactory.layoutGrid(grid);
            // The grid is refreshed twice: once when the posted task runs and once on the next
            // animation frame.
            grid.post(new GridRefreshTask(grid, 0));
            grid.postOnAnimation(new GridRefreshTask(grid, 1));
        }
        // The tail repeats the empty-state branch: it falls back to the first visible source and
        // clamps the episode to 0. Playback of the chosen episode then starts with the resume
        // position already set.
        controller.postLayoutRefresh();
        if (db != null) {
            int sourceIndex = controller.currentIndex;
            if (sourceIndex < 0) sourceIndex = VodParser.firstVisibleIndex(detail.sources);
            if (sourceIndex < 0) {
                controller.onPlaybackError(new IllegalStateException("详情没有可播放分集"));
            } else {
                SourceEntry source = detail.sources.get(sourceIndex);
                List<EpisodeInfo> episodes = source.episodes;
                if (episodes.isEmpty()) {
                    controller.onPlaybackError(new IllegalStateException("详情没有可播放分集"));
                } else {
                    int episodeIndex = controller.selectedIndex >= 0 && controller.selectedIndex < episodes.size() ? controller.selectedIndex : 0;
                    Log.i("PlayerModuleView", "History resume parse start vodId=" + controller.getVideoTitle() + " sourceName=" + source.name.trim() + " displayName=" + source.displayName.trim() + " sourceIndex=" + sourceIndex + " episodeIndex=" + episodeIndex + " episodeFj=" + episodes.get(episodeIndex).index + " resumePositionMs=" + controller.lastSeekTime);
                    controller.loadEpisode(source, episodes.get(episodeIndex), 1, false);
                }
            }
        } else {
            controller.onPlaybackError(new IllegalStateException("未接入真实后端仓库"));
        }
    }

    /**
     * Builds the kind-2 fetch task; vodId becomes payload and the container becomes extra.
     */
    public PlayerTask(PlayerModuleView owner, ApiClient source, String vodId, LinearLayout container, Context context) {
        this.kind = 2;
        this.owner = owner;
        this.source = source;
        this.payload = vodId;
        this.extra = container;
        this.context = context;
    }

    /**
     * Builds the kind-3 layout task, normally posted by playerDetail. The container becomes
     * payload and the fetched detail becomes extra, which is the reverse of the kind-2 slots.
     */
    public PlayerTask(PlayerModuleView owner, LinearLayout container, PlaylistData detail, Context context, ApiClient source) {
        this.kind = 3;
        this.owner = owner;
        this.payload = container;
        this.extra = detail;
        this.context = context;
        this.source = source;
    }
}
