package app.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.catalog.PlayerBridge;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.DispatchTask;
import app.image.FocusBoundary;
import app.image.TextChip;
import app.image.TvUtils;
import app.playback.cache.DanmakuSource;
import app.playback.cache.PlaybackCacheManager;
import app.ui.CachedBitmap;
import app.ui.MediaHelper;
import danmaku.DanmakuLoadResult;
import media.EpisodeInfo;
import media.PlaylistData;
import player.ExoMediaPlayer;
import player.IjkVideoPlayer;
import player.SystemVideoPlayer;
import player.VideoPlayer;
import ui.ViewUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class PlayerModuleView implements ItemPresenter, Activatable {

    public float savedTranslationX;
    public boolean episodeDescending;
    public float savedTranslationY;
    public LinearLayout episodeRow;
    public LinearLayout bottomBar;
    public volatile int danmakuSerial;
    public boolean layoutSaved;
    public boolean bottomBarShown;
    public boolean panelsHidden;
    public FrameLayout controlsLayer;
    public FrameLayout backdropView;
    public View anchorView;
    public FrameLayout overlayContainer;
    public View overlayFocus;
    public FocusLayout overlayHost;
    public long lastKeyTime;
    public View previousFocus;
    public int pendingOperation;
    public ViewGroup rootContainer;
    public boolean resumeOnSeek;
    public TimeFormatter playbackInfo;
    public boolean ended;
    public long lastSeekTime;
    public LoadingOverlayView loadingInfo;
    public boolean autoPlay;
    public LinearLayout bottomOverlay;
    public DeferredRunner panelState;
    public boolean hasPreparedPosition;
    public TextView bottomText;
    public int retryCount;
    public TextChip primaryButton;
    public int statusState;
    public boolean focusSet;
    public TextChip stateButton;
    public long seekStartTime;
    public TextChip fullscreenButton;
    public boolean buffering;
    public LoadingOverlayView loadingView;
    public boolean paused;
    public long panelVersion;
    public TextView statusLabel;
    public boolean userPaused;
    public long lastFrameTime;
    public TextView positionLabel;
    public long lastPosition;
    public TextView durationLabel;
    public long lastTapTime;
    public TextView playPauseLabel;
    public ProgressBarView progressBar;
    public FrameLayout infoPanel;
    public long firstKeyPressTime;
    public TextView loadingText;
    public TextView infoText;
    public LinearLayout secondaryOverlay;
    public boolean castLoading;
    public TextView secondaryText;
    public boolean aspectLoadPending;
    public TextChip secondaryButton;
    public long cachedPosition;
    public LinearLayout hintView;
    public PlaylistData playlist;
    public DanmakuOverlayView danmakuView;
    public VideoPlayer mediaPlayer;
    public DanmakuOverlayView fullscreenDanmakuView;
    public DanmakuLoadResult cacheEntry;
    public long introSkipMs;
    public long outroSkipMs;
    public View videoContainer;
    public LinearLayout sideMenu;
    public FrameLayout containerLayout;
    public boolean introSkipSet;
    public FrameLayout clipContainer;
    public boolean requestFocusOnAttach;
    public FrameLayout bodyFrame;
    public GridLayout episodeGrid;
    public boolean decoderFlag;
    public FocusLayout fullscreenPanel;
    public int currentIndex;
    public View blackCover;
    public int selectedIndex;
    public ViewGroup.LayoutParams originalLayoutParams;
    public int episodePage;
    public float savedScaleX;
    public float savedScaleY;
    public int savedBottomOverlayVisibility;
    public int savedBodyVisibility;
    public final ArrayList hiddenViews;
    public final ArrayList hiddenViewStates;
    public String currentEpisodeKey;
    public String currentUrl;
    public String statusText;
    public String hintText;
    public int alphaPreset;
    public int bufferPercent;
    public int contentPaddingTop;
    public int selectedTrack;
    public int skipIntervalSeconds;
    public int pageSize;
    public final LinkedHashMap cachedEntries;
    public long durationMs;
    public long bufferingStartTime;
    public long lastErrorTimeMs;
    public final ScreenTask listener;

    /**
     * userPaused marks a pause the user asked for, as distinct from paused, which is also cleared
     * on resume. On resume, playback is marked active only if controls are available.
     */
    public final void togglePlayPause() {
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.paused = true;
            this.userPaused = true;
            this.setPlaybackActive(false);
            this.setStatusText("\u5df2\u6682\u505c");
            if (this.playbackInfo != null) {
                this.playbackInfo.getClass();
            }
            this.showMessage("\u6682\u505c");
        } else {
            this.mediaPlayer.start();
            this.paused = false;
            this.userPaused = false;
            this.setPlaybackActive(this.isControlsAvailable());
            this.setStatusText("\u64ad\u653e\u4e2d");
            this.hideInfoPanel();
        }
        this.refreshProgressViews();
    }

    public final boolean isCustomPanelVisible() {
        return this.controlsLayer != null && this.controlsLayer.getVisibility() == 0;
    }

    /**
     * If the selected episode is not on the shown page, focus falls back to the first chip.
     */
    public final void focusEpisode() {
        if (this.episodeGrid == null || this.episodeGrid.getChildCount() == 0) {
            return;
        }
        int i = VodParser.indexInPage(this.selectedIndex, this.episodePage, this.getItems().size(), this.episodeDescending);
        if (i < 0 || i >= this.episodeGrid.getChildCount()) {
            i = 0;
        }
        this.episodeGrid.getChildAt(i).requestFocus();
    }

    /**
     * With known dimensions the result reads like "1920x1080  1.2MB/s  extra", and an empty or
     * blank speed shows as "0.0MB/s". Without dimensions, the non-empty speed and extra texts are
     * joined with two spaces, and the result may be empty.
     */
    public final String buildStatusText() {
        if (this.playbackInfo == null) {
            return this.statusText;
        }
        int infoWidth = this.playbackInfo.width;
        int infoHeight = this.playbackInfo.height;
        if (infoWidth > 0 && infoHeight > 0) {
            String speedText = ((String) this.playbackInfo.speedText).isEmpty() ? "0.0MB/s" : (String) this.playbackInfo.speedText;
            String extraText = (String) this.playbackInfo.extraText;
            StringBuilder builder = new StringBuilder();
            builder.append(infoWidth);
            builder.append('x');
            builder.append(infoHeight);
            builder.append("  ");
            String trimmedSpeed = speedText.trim();
            builder.append(!trimmedSpeed.isEmpty() ? trimmedSpeed : "0.0MB/s");
            String trimmedExtra = extraText.trim();
            if (!trimmedExtra.isEmpty()) {
                builder.append("  ");
                builder.append(trimmedExtra);
            }
            return builder.toString();
        }
        String speedText = !((String) this.playbackInfo.speedText).isEmpty() ? (String) this.playbackInfo.speedText : "";
        String labelText = !((String) this.playbackInfo.extraText).isEmpty() ? (String) this.playbackInfo.extraText : "";
        if (labelText.isEmpty()) {
            return speedText;
        } else if (speedText.isEmpty()) {
            return labelText;
        } else {
            return speedText + "  " + labelText;
        }
    }

    /**
     * Tags the view with the same key that setupKeyHandlers checks, so that method leaves this
     * view's listener alone.
     */
    public final void setupKeyListener(TextChip view, TextChip upView, TextChip downView, TextChip leftView, int resId, boolean needsLayout) {
        view.setTag(2131034172, Boolean.TRUE);
        view.setOnKeyListener(new FocusKeyListener(this, resId, needsLayout, downView, view, upView, leftView));
    }

    public final void hideInfoPanel() {
        if (this.infoPanel != null) {
            if (this.infoText != null) {
                this.infoText.setText("");
            }
            this.infoPanel.setVisibility(View.GONE);
        }
    }

    public final boolean isCurrentEpisodeFocused() {
        if (this.episodeRow == null || this.episodeRow.getChildCount() == 0) {
            return false;
        }
        int i = VodParser.findMenuIndex(this.selectedIndex, this.getItems().size());
        if (i >= 0 && i < this.episodeRow.getChildCount()) {
            return forceFocus(this.episodeRow.getChildAt(i));
        }
        return false;
    }

    /**
     * Gives every focusable descendant a key handler, except the container itself and views
     * already tagged by setupKeyListener. TextChips get a remote key handler, and other views a
     * plain key listener.
     */
    public final void setupKeyHandlers(FrameLayout container) {
        ArrayList<View> focusables = new ArrayList<>();
        ViewUtils.collectFocusable(container, focusables);
        for (View focusView : focusables) {
            if (focusView == container || Boolean.TRUE.equals(focusView.getTag(2131034172))) {
                continue;
            }
            if (focusView instanceof TextChip) {
                ((TextChip) focusView).setRemoteKeyHandler(new SettingsPanelHandler(this, 17));
                continue;
            }
            focusView.setOnKeyListener(new KeyHandler(this, 3));
        }
    }

    /**
     * The fullscreen panel takes focus after the hide, so focus does not stay on a view that is
     * now GONE.
     */
    public final void hideAllPanels() {
        this.bottomBarShown = false;
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.GONE);
        }
        if (this.statusLabel != null) {
            this.statusLabel.setVisibility(View.GONE);
        }
        if (this.hintView != null) {
            this.hintView.setVisibility(View.GONE);
        }
        if (this.panelState != null) {
            this.panelState.pending = false;
        }
        if (this.fullscreenPanel == null) {
            return;
        }
        forceFocus(this.fullscreenPanel);
    }

    /**
     * Posted so the focus request runs after the current layout pass on the UI thread.
     */
    public final void requestFocusLater(int state) {
        final View view = this.controlsLayer;
        if (view == null) {
            return;
        }
        view.post(new ViewFocusTask(this, state, 3));
    }

    /**
     * Negative targets are clamped to 0. The overlay's base position and realtime clock are reset
     * before the seek, so its clock counts on from the new position rather than the old one.
     */
    public final void seekTo(long position) {
        DanmakuOverlayView view = this.getActivePlayer();
        if (view != null) {
            long pos = Math.max(0L, position);
            view.basePositionMs = pos;
            view.baseRealtimeMs = SystemClock.elapsedRealtime();
            view.recordPosition(pos);
            view.resetForSeek(pos);
            view.refreshLayout();
            view.seekTo(pos);
        }
    }

    /**
     * Focus returns to the previous anchor only if it currently sits inside one of the overlays
     * about to be hidden. It is moved first so focus is not left on a view that turns GONE.
     */
    public final void resetPanels() {
        View focusedView = this.findFocusedView();
        View anchor = this.previousFocus;
        // previousFocus is consumed here whether or not it is used.
        this.previousFocus = null;
        if (focusedView != null && (isDescendantOf(focusedView, this.bottomOverlay) || isDescendantOf(focusedView, this.secondaryOverlay)) && isFocusedVisible(anchor)) {
            anchor.requestFocus();
        }
        this.hintText = "";
        if (this.bottomOverlay != null && this.bottomText != null) {
            this.bottomText.setText("");
            this.bottomOverlay.setVisibility(View.GONE);
        }
        if (this.containerLayout != null) {
            this.containerLayout.setFocusable(true);
            this.containerLayout.setFocusableInTouchMode(false);
        }
        if (this.secondaryOverlay != null && this.secondaryText != null) {
            this.secondaryText.setText("");
            this.secondaryOverlay.setVisibility(View.GONE);
        }
        // The info panel stays up while paused.
        if (this.infoPanel != null && !this.paused) {
            this.hideInfoPanel();
        }
    }

    public final boolean isTrackPanelFocused() {
        if (this.secondaryOverlay != null && this.secondaryOverlay.getVisibility() == 0 && this.secondaryButton != null) {
            return forceFocus(this.secondaryButton);
        }
        return false;
    }

    /**
     * Builds one chip per page of 30 episodes, with widths sized so seven chips fit across
     * availableWidth. For example, 65 episodes gives 3 pages labelled "1-30", "31-60" and "61-65".
     * Zero or negative counts still give one page labelled "0".
     */
    public final CachedBitmap createEpisodeGrid(Context context, int episodeCount, int availableWidth, SelectionListener onPageSelected, FocusBoundary onFocusLeft, FocusBoundary onFocusRight) {
        LinearLayout pageRow = new LinearLayout(context);
        pageRow.setOrientation(0);
        pageRow.setMinimumWidth(availableWidth);
        pageRow.setGravity(21);
        pageRow.setClipChildren(true);
        pageRow.setClipToPadding(true);
        int pageGap = TvUtils.scaleToReferenceWidth(context.getResources().getDisplayMetrics().widthPixels, 8);
        int chipSpacing = pageGap * Math.max(0, 6);
        // Subtracts six gaps and splits the rest seven ways. For example, a width of 1000 with a
        // gap of 8 leaves 952, so each chip is 136 wide. The result is at least 1 so a narrow or
        // negative width never yields a zero-width chip.
        int pageItemWidth = Math.max(1, (Math.max(0, availableWidth) - chipSpacing) / 7);
        int selectedPageIndex = Math.max(0, episodePage) / Math.max(1, 1);
        int pageCount = Math.max(1, (int) Math.ceil((double) Math.max(0, episodeCount) / 30.0));
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            String chipLabel;
            if (episodeCount <= 0) {
                chipLabel = "0";
            } else {
                // Clamps the page index into the valid page range before computing labels, so the
                // last page ends at episodeCount rather than a full multiple of 30.
                int safePageIndex = Math.max(0, Math.min(pageIndex, Math.max(1, (int) Math.ceil((double) Math.max(0, episodeCount) / 30.0)) - 1));
                int firstEpisode = safePageIndex * 30 + 1;
                int lastEpisode = Math.min((safePageIndex + 1) * 30, episodeCount);
                chipLabel = firstEpisode + "-" + lastEpisode;
            }
            // Only the chip whose index equals episodePage is built in the selected style.
            View pageChip = createOptionButtonFor(context, chipLabel, pageIndex == selectedPageIndex);
            pageChip.setOnClickListener(new ClickActionListener(pageIndex, 1, onPageSelected));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageItemWidth, ViewUtils.scaleToScreenWidth(context, 44.0f));
            if (pageIndex > 0) {
                params.leftMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
            }
            pageRow.addView(pageChip, params);
        }
        ViewUtils.setRowKeyListener(pageRow,
                onFocusLeft,
                onFocusRight,
                new MediaHelper(18),
                new MediaHelper(18));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(2);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        scrollView.setClipChildren(true);
        scrollView.setClipToPadding(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.addView(pageRow, new FrameLayout.LayoutParams(-2, -1));

        FrameLayout pageContainer = new FrameLayout(context);
        pageContainer.setClipChildren(true);
        pageContainer.setClipToPadding(true);
        pageContainer.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));

        return new CachedBitmap(pageContainer, pageRow, 18);
    }

    public final boolean isEpisodeRowFocused() {
        if (this.episodeRow == null || this.episodeRow.getChildCount() == 0) {
            return false;
        }
        int i = VodParser.findMenuIndex(this.selectedIndex, this.getItems().size());
        if (i >= 0 && i < this.episodeRow.getChildCount()) {
            return forceFocus(this.episodeRow.getChildAt(i));
        }
        return false;
    }

    /**
     * Type 1 shows the intro mark. Any other type shows the outro as the time from the outro point
     * to the end of the video.
     */
    public final void updateIntroOutroText(int type, TextChip startView, TextChip endView) {
        startView.setText(VodParser.formatTime("", type == 1 ? this.introSkipMs : VodParser.positiveDiff(this.getDuration(), this.outroSkipMs)).trim());
        endView.setText("\u95f4\u9694" + this.skipIntervalSeconds + "\u79d2");
    }

    /**
     * Returns the intro button so the caller has a view to focus.
     */
    public final TextChip buildSkipRow(Context context, LinearLayout parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = ViewUtils.scaleToScreenWidth(context, 14.0f);
        TextChip introButton = this.addTimeAdjustRow(context, row, 1, "\u7247\u5934", this.introSkipMs);
        this.addTimeAdjustRow(context, row, 2, "\u7247\u5c3e", VodParser.positiveDiff(this.getDuration(), this.outroSkipMs));
        parent.addView(row, rowParams);
        return introButton;
    }

    /**
     * A load result is accepted only if its thread was not interrupted, its serial still matches
     * danmakuSerial, and the URL has not changed since it started. Any newer request makes older
     * results count as stale.
     */
    public final boolean isCurrentLoad(String url, int requestVersion) {
        return !Thread.currentThread().isInterrupted() && requestVersion == this.danmakuSerial && url.equals(this.currentUrl);
    }

    public final boolean isPrimaryFocused() {
        if (this.bottomOverlay != null && this.bottomOverlay.getVisibility() == 0 && this.primaryButton != null) {
            return forceFocus(this.primaryButton);
        }
        return false;
    }

    /**
     * Labels fall back to "00:00" when there is no playback info.
     */
    public final void refreshProgressViews() {
        if (this.playbackInfo != null) {
            String meta = "\u25b6  " + (String) this.playbackInfo.positionText + " / " + (String) this.playbackInfo.durationText;
        }
        if (this.positionLabel != null) {
            TimeFormatter ui = this.playbackInfo;
            this.positionLabel.setText(ui == null ? "00:00" : (String) ui.positionText);
        }
        if (this.durationLabel != null) {
            TimeFormatter ui = this.playbackInfo;
            this.durationLabel.setText(ui == null ? "00:00" : (String) ui.durationText);
        }
        if (this.progressBar != null && this.playbackInfo != null) {
            long current = TimeFormatter.parseTime((String) this.playbackInfo.positionText);
            long total = TimeFormatter.parseTime((String) this.playbackInfo.durationText);
            ProgressBarView bar = this.progressBar;
            long position = this.playbackInfo == null ? 0L : TimeFormatter.parseTime((String) this.playbackInfo.positionText);
            // Buffered is never less than the current position, so the bar does not draw a
            // buffered region behind the playhead. Without a player, buffered equals position.
            long buffered = Math.max(position, this.mediaPlayer == null ? position : this.mediaPlayer.getBufferedPosition());
            bar.positionMs = Math.max(0L, current);
            bar.durationMs = Math.max(0L, total);
            bar.bufferedMs = Math.max(0L, buffered);
            bar.invalidate();
        }
        if (this.playPauseLabel != null) {
            this.playPauseLabel.setText(this.paused ? "\u25b6" : "\u2161");
        }
    }

    /**
     * Matches the panel by its tag string, so this holds only for a layer tagged with exactly that
     * value.
     */
    public final boolean isFullscreenCustomPanel() {
        return this.controlsLayer != null && this.controlsLayer.getVisibility() == 0 && "fullscreen_custom_panel:\u81ea\u5b9a\u4e49\u753b\u9762".equals(String.valueOf(this.controlsLayer.getTag()));
    }

    public final void setStatusInfo(String text) {
        if (text == null) {
            text = "";
        }
        if (this.loadingInfo != null) {
            this.loadingInfo.setMessageText(text);
        }
        if (this.loadingView != null) {
            this.loadingView.setMessageText(text);
        }
    }

    /**
     * Exactly one overlay counts as active. The fullscreen one counts only while fullscreenPanel
     * exists, and the inline one only while it does not.
     */
    public final boolean isActivePlayer(DanmakuOverlayView startView) {
        if (startView == null) {
            return false;
        }
        if (startView == this.fullscreenDanmakuView) {
            return this.fullscreenPanel != null;
        }
        return startView == this.danmakuView && this.fullscreenPanel == null;
    }

    /**
     * Clamps the visible index into the layout's child range. An empty layout is left untouched.
     */
    public final void focusEpisodeInLayout(LinearLayout layout) {
        if (layout == null || this.playlist == null) {
            return;
        }
        int logicalIndex = VodParser.visibleIndexOf(this.currentIndex, this.playlist.items);
        int focusIndex = Math.max(0, Math.min(logicalIndex, layout.getChildCount() - 1));
        if (layout.getChildCount() > 0) {
            layout.getChildAt(focusIndex).requestFocus();
        }
    }

    /**
     * Null is stored as "". The label is rebuilt only while visible, and setText runs only when
     * the text actually changes.
     */
    public final void setStatusText(String text) {
        this.statusText = text == null ? "" : text;
        if (this.statusLabel != null && this.statusLabel.getVisibility() == 0) {
            String label = this.buildStatusText();
            if (!label.contentEquals(this.statusLabel.getText())) {
                this.statusLabel.setText(label);
            }
        }
    }

    /**
     * Does nothing until videoContainer exists to supply a context.
     */
    public final void initHelper() {
        Context context = this.videoContainer == null ? null : this.videoContainer.getContext();
        if (context == null) {
            return;
        }
        PlaybackCacheManager.scheduleCleanup(context);
    }

    public final boolean isPrimaryPanelVisible() {
        return this.fullscreenPanel == null && this.bottomOverlay != null && this.bottomOverlay.getVisibility() == 0;
    }

    /**
     * Pivot 0,0 makes any later scaling grow from the top-left corner.
     */
    public final void resetMainPlayerView() {
        if (this.danmakuView == null) {
            return;
        }
        this.danmakuView.setPivotX(0.0f);
        this.danmakuView.setPivotY(0.0f);
        this.danmakuView.setTranslationX(0.0f);
        this.danmakuView.setTranslationY(0.0f);
        this.danmakuView.setScaleX(1.0f);
        this.danmakuView.setScaleY(1.0f);
        this.danmakuView.setElevation(ViewUtils.scaleToScreenWidth(this.danmakuView.getContext(), 16.0f));
        this.danmakuView.setTranslationZ(ViewUtils.scaleToScreenWidth(this.danmakuView.getContext(), 16.0f));
        this.danmakuView.invalidate();
    }

    public final void postToast(String toast, int duration) {
        this.postToHandler(new DispatchTask(this, duration, toast, 2));
    }

    public final boolean isSecondaryPanelVisible() {
        return this.bottomBar != null && this.bottomBar.getVisibility() == 0;
    }

    /**
     * Saved transforms are applied only when layoutSaved is set. They are then reset to identity
     * values, so a second call without a new save changes nothing.
     */
    public final void restoreLayout() {
        if (this.clipContainer != null) {
            this.clipContainer.setClipChildren(true);
            this.clipContainer.setClipToPadding(true);
        }
        if (this.blackCover != null) {
            ViewGroup parent = (ViewGroup) this.blackCover.getParent();
            if (parent != null) {
                parent.removeView(this.blackCover);
            }
            this.blackCover = null;
        }
        if (this.videoContainer != null && this.layoutSaved) {
            if (this.originalLayoutParams != null) {
                this.videoContainer.setLayoutParams(this.originalLayoutParams);
            }
            this.videoContainer.setTranslationX(this.savedTranslationX);
            this.videoContainer.setTranslationY(this.savedTranslationY);
            this.videoContainer.setScaleX(this.savedScaleX);
            this.videoContainer.setScaleY(this.savedScaleY);
            this.videoContainer.invalidate();
        }
        this.layoutSaved = false;
        this.originalLayoutParams = null;
        this.savedTranslationX = 0.0f;
        this.savedTranslationY = 0.0f;
        this.savedScaleX = 1.0f;
        this.savedScaleY = 1.0f;
    }

    public final void resetState() {
        this.hasPreparedPosition = false;
        this.lastErrorTimeMs = -1L;
        this.focusSet = false;
        this.setLocked(this.autoPlay);
        this.setPlaybackActive(this.isControlsAvailable());
        if (this.loadingInfo != null) {
            this.loadingInfo.applyStatus(this.loadingInfo.loadingStatus, "", false);
        }
        if (this.loadingView != null) {
            this.loadingView.applyStatus(this.loadingView.loadingStatus, "", false);
        }
        this.updateStatus("");
    }

    /**
     * setStatusText is called again with the current text so a visible status label is rebuilt
     * with the reset speed.
     */
    public final void resetStats() {
        if (this.playbackInfo != null) {
            this.playbackInfo.timestamp = 0L;
            this.playbackInfo.speedText = "0.0MB/s";
        }
        this.setStatusInfo("0.0MB/s");
        this.setStatusText(this.statusText);
    }

    /**
     * After removal, focus moves to the side menu's third child, but only if the menu has more
     * than two children.
     */
    public final boolean removeSideOverlay() {
        if (this.overlayHost == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) this.overlayHost.getParent();
        if (parent != null) {
            parent.removeView(this.overlayHost);
        }
        this.overlayHost = null;
        if (this.sideMenu != null && this.sideMenu.getChildCount() > 2) {
            this.sideMenu.getChildAt(2).requestFocus();
        }
        return true;
    }

    /**
     * Auto-hide is scheduled only while the bottom bar is visible and no custom panel is open.
     */
    public final void bumpVersion() {
        this.panelVersion += 1L;
        if (this.bottomBar != null && this.bottomBar.getVisibility() == 0 && this.controlsLayer == null) {
            this.scheduleAutoHide();
        }
    }

    /**
     * When flag is false, the overlay is removed and true is returned without moving focus.
     * Otherwise focus goes to the saved overlayFocus if it is still attached and shown. If not, it
     * goes to the primary button when that panel is visible, and otherwise to a task posted on
     * containerLayout.
     */
    public final boolean removeOverlay(boolean flag) {
        if (this.overlayContainer == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) this.overlayContainer.getParent();
        if (parent != null) {
            parent.removeView(this.overlayContainer);
        }
        this.overlayContainer = null;
        View focusTarget = this.overlayFocus;
        this.overlayFocus = null;
        // overlayFocus was cleared just above, so this target is used at most once.
        if (!flag || (focusTarget != null && focusTarget.isAttachedToWindow() && focusTarget.isShown() && forceFocus(focusTarget))) {
            return true;
        }
        if (this.isPrimaryPanelVisible()) {
            return this.isPrimaryFocused();
        }
        if (this.containerLayout != null) {
            this.containerLayout.post(new ActionRunnable(this, 2));
            return true;
        }
        return true;
    }

    /**
     * Does nothing unless the current episode key matches the cached source and an active overlay
     * exists. The start position is clamped to 0.
     */
    public final void loadAndPlayAt(long position) {
        EpisodeInfo item = this.getCurrentItem();
        if (item == null || this.cacheEntry == null) {
            return;
        }
        String url = buildEpisodeKey(this.getVideoTitle(), item);
        if (!isSameSource(url)) {
            return;
        }
        DanmakuOverlayView view = this.getActivePlayer();
        if (view == null) {
            return;
        }
        view.setSourceText(url);
        view.setData((DanmakuSource) this.cacheEntry.source, Math.max(0L, position));
    }

    /**
     * Focus fallback order after the panel is removed: first the view that opened it, then
     * fullscreenPanel (skipped while the bottom bar is showing), then the first episode in the
     * row.
     */
    public final void hideCustomPanel() {
        if (this.controlsLayer == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) this.controlsLayer.getParent();
        if (parent != null) {
            parent.removeView(this.controlsLayer);
        }
        if (this.backdropView != null) {
            ViewGroup bgParent = (ViewGroup) this.backdropView.getParent();
            if (bgParent != null) {
                bgParent.removeView(this.backdropView);
            }
            this.backdropView = null;
        }
        this.controlsLayer = null;
        if (this.panelState != null) {
            this.panelState.busy = false;
        }
        View trigger = this.anchorView;
        this.anchorView = null;
        if (trigger == null || !trigger.isAttachedToWindow() || trigger.getVisibility() != 0 || !trigger.requestFocus()) {
            if (this.fullscreenPanel == null || ((this.bottomBar != null && this.bottomBar.getVisibility() == 0) || !this.fullscreenPanel.requestFocus())) {
                // 0 when the row has children and -1 when it is empty. A missing row yields 0, but
                // the null check below skips it anyway.
                int focusIndex = this.episodeRow == null ? 0 : this.episodeRow.getChildCount() <= 0 ? -1 : 0;
                if (this.episodeRow != null && focusIndex >= 0 && focusIndex < this.episodeRow.getChildCount()) {
                    this.episodeRow.getChildAt(focusIndex).requestFocus();
                }
            }
        }
        // Runs last so auto-hide is scheduled only after controlsLayer is null, which bumpVersion
        // requires.
        this.bumpVersion();
    }

    public final void markIntroSkip() {
        if (this.mediaPlayer == null) {
            return;
        }
        long duration = this.getDuration();
        long position = this.mediaPlayer.getCurrentPosition();
        // An intro mark is only accepted within the first ten minutes of a video longer than ten minutes.
        if (duration <= 600000L || position < 0L || position > 600000L) {
            // -1 routes every rejected case (too short, negative, or past ten minutes) into the
            // single hint path below. A video of exactly 600000 ms is rejected.
            position = -1L;
        }
        if (position < 0L) {
            this.showMessage(VodParser.getSkipHint(1));
            this.scheduleHideControls();
            return;
        }
        // introSkipSet records that an intro mark was accepted.
        this.introSkipMs = position;
        this.introSkipSet = true;
        this.refreshSourceButtons();
        this.showMessage(VodParser.getSkipDoneText(1, position));
        this.scheduleHideControls();
    }

    /**
     * Does nothing unless panels were hidden. It restores the saved visibilities and empties the
     * hidden-view lists so a later hide starts fresh.
     */
    public final void restoreState() {
        if (!this.panelsHidden) {
            return;
        }
        setViewVisible(this.loadingInfo, false);
        if (this.bottomOverlay != null) {
            this.bottomOverlay.setVisibility(this.savedBottomOverlayVisibility);
        }
        if (this.bodyFrame != null) {
            this.bodyFrame.setVisibility(this.savedBodyVisibility);
        }
        this.setControlsVisible(true);
        this.hiddenViews.clear();
        this.hiddenViewStates.clear();
        this.panelsHidden = false;
    }

    /**
     * Type 3 selects the system player and type 2 the Ijk player. Every other value, including
     * unknown ones, falls back to ExoMediaPlayer, the only one given bufferPercent.
     */
    public final VideoPlayer createPlayer(Context context, int type) {
        PlayerBridge bridge = new PlayerBridge(6, this);
        if (type == 3) {
            return new SystemVideoPlayer(context, bridge);
        }
        if (type == 2) {
            return new IjkVideoPlayer(context, bridge, this.decoderFlag);
        }
        return new ExoMediaPlayer(context, bridge, this.decoderFlag, this.bufferPercent);
    }

}
