package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.account.ui.GlobalFocusListener;
import app.api.ApiClient;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.PresenterHost;
import app.image.DispatchTask;
import app.image.TextChip;
import app.ui.RetryPolicy;
import control.PlayerController;
import media.PlaylistData;
import player.VideoPlayer;
import timing.DanmakuTimer;
import ui.ViewUtils;
import widget.TextFactory;
import java.util.ArrayList;

/**
 * Player module presenter that builds a full-screen overlay on the activity's decor view, with
 * danmaku, header, loading, error and control layers.
 */
public final class PlayerModuleView implements ItemPresenter, Activatable {
    public float downX;
    public float downY;
    public LinearLayout episodeRow;
    public LinearLayout bottomBar;
    public boolean locked;
    public boolean muted;
    public boolean overlayBuilt;
    public View savedFocus;
    public ViewGroup rootContainer;
    public GlobalFocusListener focusListener;
    public TimeFormatter playbackTimes;
    public boolean hasMedia;
    public LoadingOverlayView loadingInfo;
    public boolean autoPlay;
    public LinearLayout bottomOverlay;
    public DeferredRunner panelState;
    public TextChip speedButton;
    public boolean isLooping;
    public LoadingOverlayView loadingView;
    public boolean paused;
    public TextView titleText;
    public TextView positionText;
    public TextView durationText;
    public TextView playPauseText;
    public ProgressBarView progressBar;
    public FrameLayout centerPanel;
    public long lastKeyTime;
    public TextView centerIcon;
    public TextView centerMessage;
    public LinearLayout errorPanel;
    public boolean aspectLoadPending;
    public TextView errorText;
    public int aspectLoadCounter;
    public TextChip retryButton;
    public TextChip switchPlayerButton;
    public LinearLayout headerRow;
    public TextChip switchLineButton;
    public TextView headerTitle;
    public PlaylistData playlist;
    public DanmakuOverlayView danmakuView;
    public TextView headerSubtitle;
    public VideoPlayer mediaPlayer;
    public DanmakuOverlayView activeDanmakuView;
    public long introSkipMs;
    public LinearLayout controlBarLayout;
    public long outroSkipMs;
    public View hostView;
    public boolean introSkipped;
    public boolean outroSkipped;
    public LinearLayout sidePanel;
    public boolean overlayShowPosted;
    public FrameLayout bodyFrame;
    public boolean released;
    public PlayerController controller;
    public ApiClient aspectConfig;
    public FocusLayout fullscreenPanel;
    public int selectedIndex;
    public float speed;
    public int savedBottomOverlayVisibility;
    public int savedBodyFrameVisibility;
    public final ArrayList episodes;
    public final ArrayList savedVisibilities;
    public String currentUrl;
    public String errorMessage;
    public int retryCount;
    public float aspectRatio;
    public int lastKeyCode;
    public int videoWidth;
    public int videoHeight;
    public int seekStepSeconds;
    public int keyRepeatCount;
    public final DanmakuTimer danmakuTimer;
    public final Handler mainHandler;
    public final PresenterHost presenterHost;

    /**
     * Fills the given row with one chip per entry from buildSubtitleLanguages.
     */
    public final void addLineButtons(Context context, LinearLayout container) {
        // Rebuilds the row from scratch on every call, dropping earlier chips and their listeners.
        container.removeAllViews();
        String[] qualities = buildSubtitleLanguages();
        for (int i = 0; i < qualities.length; i++) {
            String quality = qualities[i];
            TextChip button = TextFactory.createChip(context, describeSetting(quality), 16);
            StateListDrawable stateDrawable = new StateListDrawable();
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(0xff000000); // Black background focus
            focused.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4));
            focused.setStroke(0, 0);
            GradientDrawable unfocused = new GradientDrawable();
            unfocused.setColor(0x80000000);
            unfocused.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4));
            unfocused.setStroke(ViewUtils.scaleToScreenWidth(context, 1), 0x80000000);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
            // This empty state set must stay after the focused one, since StateListDrawable uses
            // the first matching entry and an empty set matches every state.
            stateDrawable.addState(new int[0], unfocused);
            button.setBackground(stateDrawable);
            button.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 23));
            button.setMinWidth(ViewUtils.scaleToScreenWidth(context, VodParser.textWidth(describeSetting(quality))));
            button.setDesignTextSize(23);
            button.setPaddingDp(12, 8);
            button.setMinSize(VodParser.textWidth(describeSetting(quality)), 52);
            button.setForcedTextColor(0xFFFFFFFF);
            // Unavailable entries stay in the row but are dimmed to 36% and can take neither focus
            // nor clicks. Only available entries get listeners.
            boolean selected = VodParser.isMenuAvailable(selectedIndex, getItems().size(), quality);
            button.setEnabled(selected);
            button.setFocusable(selected);
            button.setAlpha(selected ? 1F : 0.36F);
            if (selected) {
                button.setOnLongClickListener(new LongPressResetListener(this, quality));
                button.setOnClickListener(new ClickHandler(this, 10));
                button.setOnKeyListener(new KeyNavigationListener(this, quality, qualities, i, container));
            }
            // Zero width with weight 1 makes the chips share the row equally, while each chip
            // keeps a minimum width taken from its label text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 52), 1F);
            params.rightMargin = ViewUtils.scaleToScreenWidth(context, 8);
            container.addView(button, params);
        }
        // This runs after all chips exist, so only the focusable, available ones get the row key
        // listener.
        for (int j = 0; j < container.getChildCount(); j++) {
            View child = container.getChildAt(j);
            if (child.isFocusable()) {
                child.setOnKeyListener(new LayoutKeyListener(this, container, 1));
            }
        }
    }

    /**
     * True only when auto play is on, media is present and playback is not paused.
     */
    public final boolean isControlsAvailable() {
        return autoPlay && hasMedia && !paused;
    }

    public final void showOverlay() {
        // Returns when an overlay is already showing or no host is attached, so repeated calls
        // never stack a second panel.
        if (fullscreenPanel != null || hostView == null) {
            return;
        }
        Context context = hostView.getContext();
        if (panelState == null) {
            panelState = new DeferredRunner(new ActionRunnable(this, 7));
        }
        // The host view's context must be an Activity. The overlay is added directly to that
        // window's decor view, above the whole activity layout.
        Activity activity = (Activity) context;
        android.view.Window window = activity.getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        // Records whatever held focus before the overlay is added and takes focus.
        savedFocus = decor.findFocus();
        if (controller != null) controller.hide();
        // The visibility snapshot and suppression run only on the first show, so the values saved
        // here are the ones from before any suppression was applied; a missing view is recorded as
        // GONE.
        if (!overlayBuilt) {
            overlayBuilt = true;
            episodes.clear();
            savedVisibilities.clear();
            savedBottomOverlayVisibility = bottomOverlay == null ? View.GONE : bottomOverlay.getVisibility();
            savedBodyFrameVisibility = bodyFrame == null ? View.GONE : bodyFrame.getVisibility();
            applyFullscreenSuppression(loadingInfo, true);
            applyFullscreenSuppression(bottomOverlay, true);
            applyFullscreenSuppression(bodyFrame, true);
            setPanelVisible(false);
        }
        fullscreenPanel = new FocusLayout(
                this,
                context,
                2);
        fullscreenPanel.setBackgroundColor(0);
        fullscreenPanel.setClipChildren(false);
        fullscreenPanel.setClipToPadding(false);
        fullscreenPanel.setFocusable(true);
        fullscreenPanel.setFocusableInTouchMode(true);
        fullscreenPanel.setOnKeyListener(new KeyHandler(this, 2));
        fullscreenPanel.addOnLayoutChangeListener(new LayoutChangeHandler(this, 2));
        updateVideoLayout();

        activeDanmakuView = danmakuView;
        // Elevations set the stacking inside the panel: danmaku at 21, loading at 23, title,
        // header and bottom bar at 24, with the center and error panels on top at 25.
        setElevationDp(activeDanmakuView, 21);
        decor.addView(fullscreenPanel, new ViewGroup.LayoutParams(-1, -1));
        syncOverlayToRoot();
        // danmakuView must be set before showing, since it is used here without a null check.
        activeDanmakuView.setDanmakuVisible(true);
        applyDanmakuSettings(danmakuView);
        if (activeDanmakuView != danmakuView) applyDanmakuSettings(activeDanmakuView);
        activeDanmakuView.setContinuous(isLooping);
        activeDanmakuView.setRunning(autoPlay);
        // Danmaku plays only while controls are available, that is, with auto play on, media
        // present and playback not paused.
        activeDanmakuView.setPlaying(isControlsAvailable());

        titleText = TextFactory.createLabel(context, buildStatusText(), 17, 0xFFFFFFFF, 1);
        ViewUtils.setScaledTextSize(context, titleText, 17);
        titleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleText.setBackgroundColor(0x66000000);
        titleText.setPadding(ViewUtils.scaleToScreenWidth(context, 14), 0, ViewUtils.scaleToScreenWidth(context, 14), 0);
        setElevationDp(titleText, 24);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 320), ViewUtils.scaleToScreenWidth(context, 38), Gravity.RIGHT | Gravity.TOP);
        titleParams.rightMargin = ViewUtils.scaleToScreenWidth(context, 24);
        titleParams.topMargin = ViewUtils.scaleToScreenWidth(context, 18);
        fullscreenPanel.addView(titleText, titleParams);

        headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerRow.setPadding(0, 0, 0, 0);
        setElevationDp(headerRow, 24);

        headerTitle = TextFactory.createLabel(context, playlist == null ? "" : trimOrEmpty(playlist.info.title), 46, 0xFFFFFFFF, 1);
        headerTitle.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 46));
        headerTitle.setSingleLine(true);
        headerTitle.setEllipsize(TextUtils.TruncateAt.END);
        headerTitle.setMaxWidth(ViewUtils.scaleToScreenWidth(context, 980));

        headerSubtitle = TextFactory.createLabel(context, getDisplayTitle(), 30, 0xFFB9C7DA, 1);
        headerSubtitle.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 30));
        headerSubtitle.setSingleLine(true);
        headerSubtitle.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams hintTextParams = new LinearLayout.LayoutParams(
                -2,
                ViewUtils.scaleToScreenWidth(context, 58));
        headerRow.addView(headerTitle, hintTextParams);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                -2,
                ViewUtils.scaleToScreenWidth(context, 38));
        subtitleParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 14);
        headerRow.addView(headerSubtitle, subtitleParams);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                -2,
                ViewUtils.scaleToScreenWidth(context, 58),
                Gravity.TOP | Gravity.LEFT);
        hintParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 24);
        hintParams.topMargin = ViewUtils.scaleToScreenWidth(context, 18);
        fullscreenPanel.addView(headerRow, hintParams);

        loadingView = new LoadingOverlayView(context);
        // The loading status is carried over from loadingInfo, or left empty when there is none.
        loadingView.setPlayerLoadingStatus(loadingInfo == null ? "" : loadingInfo.statusText);
        setElevationDp(loadingView, 23);
        fullscreenPanel.addView(loadingView, new FrameLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 280), ViewUtils.scaleToScreenWidth(context, 176), Gravity.CENTER));

        centerPanel = new FrameLayout(context);
        GradientDrawable centerBg = new GradientDrawable();
        centerBg.setColor(0x99000000);
        centerBg.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4));
        centerBg.setStroke(ViewUtils.scaleToScreenWidth(context, 1), 0x33FFFFFF);
        centerPanel.setBackground(centerBg);
        centerPanel.setPadding(ViewUtils.scaleToScreenWidth(context, 20), 0, ViewUtils.scaleToScreenWidth(context, 20), 0);
        centerPanel.setMinimumWidth(ViewUtils.scaleToScreenWidth(context, 168));
        centerPanel.setVisibility(View.GONE);
        setElevationDp(centerPanel, 25);
        LinearLayout centerRow = new LinearLayout(context);
        centerRow.setOrientation(LinearLayout.HORIZONTAL);
        centerRow.setGravity(Gravity.CENTER_VERTICAL);
        centerIcon = TextFactory.createLabel(context, "\u25B6", 52, 0xFFFFFFFF, 1);
        centerIcon.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 52));
        centerIcon.setGravity(Gravity.CENTER);
        centerRow.addView(centerIcon, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 80), ViewUtils.scaleToScreenWidth(context, 80)));
        centerMessage = TextFactory.createLabel(context, "", 22, 0xFFFFFFFF, 1);
        centerMessage.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 22));
        centerMessage.setTextColor(0xFFFFFFFF);
        centerMessage.setGravity(Gravity.CENTER);
        centerMessage.setSingleLine(false);
        centerMessage.setMaxLines(2);
        centerMessage.setMaxWidth(ViewUtils.scaleToScreenWidth(context, 560));
        LinearLayout.LayoutParams centerTextParams = new LinearLayout.LayoutParams(-2, -1);
        centerTextParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 18);
        centerRow.addView(centerMessage, centerTextParams);
        centerPanel.addView(centerRow, new FrameLayout.LayoutParams(-2, -1));
        fullscreenPanel.addView(centerPanel, new FrameLayout.LayoutParams(
                -2, ViewUtils.scaleToScreenWidth(context, 112), Gravity.CENTER));

        errorPanel = new LinearLayout(context);
        errorPanel.setOrientation(LinearLayout.VERTICAL);
        errorPanel.setGravity(Gravity.CENTER);
        errorPanel.setFocusable(false);
        errorPanel.setFocusableInTouchMode(false);
        errorPanel.setPadding(
                ViewUtils.scaleToScreenWidth(context, 24),
                ViewUtils.scaleToScreenWidth(context, 16),
                ViewUtils.scaleToScreenWidth(context, 24),
                ViewUtils.scaleToScreenWidth(context, 18));
        errorPanel.setBackgroundColor(0x00000000);
        errorPanel.setVisibility(View.GONE);

        errorText = TextFactory.createLabel(context, "", 26, 0xFFFFFFFF, 1);
        errorText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 26));
        errorText.setGravity(Gravity.CENTER);
        errorText.setSingleLine(false);
        errorText.setMaxLines(2);
        errorText.setEllipsize(TextUtils.TruncateAt.END);
        errorPanel.addView(errorText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 520), ViewUtils.scaleToScreenWidth(context, 68)));

        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER);
        retryButton = createButton(context, "\u5237\u65b0\u91cd\u8bd5");
        retryButton.setOnClickListener(new ClickHandler(this, 5));
        switchPlayerButton = createButton(context, "\u66f4\u6362\u64ad\u653e\u5668");
        switchPlayerButton.setOnClickListener(new ClickHandler(this, 8));
        switchLineButton = createButton(context, "\u5207\u6362\u7ebf\u8def");
        switchLineButton.setOnClickListener(new ClickHandler(this, 9));
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 132),
                ViewUtils.scaleToScreenWidth(context, 48));
        actionParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 8);
        actionParams.rightMargin = ViewUtils.scaleToScreenWidth(context, 8);
        actionRow.addView(retryButton, actionParams);
        actionRow.addView(switchPlayerButton, new LinearLayout.LayoutParams(actionParams));
        actionRow.addView(switchLineButton, new LinearLayout.LayoutParams(actionParams));
        errorPanel.addView(actionRow, new LinearLayout.LayoutParams(
                -2, ViewUtils.scaleToScreenWidth(context, 54)));
        setElevationDp(errorPanel, 25);
        fullscreenPanel.addView(errorPanel, new FrameLayout.LayoutParams(
                -2, ViewUtils.scaleToScreenWidth(context, 156), Gravity.CENTER));

        if (errorPanel != null && errorText != null) {
            // The error panel appears only for a message with visible characters. A null or blank
            // message clears the text and hides the panel.
            if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                errorText.setText(errorMessage);
                errorPanel.setVisibility(View.VISIBLE);
                errorPanel.bringToFront();
                bringControlsToFront();
                LinearLayout panel = errorPanel;
                if (panel != null && panel.getVisibility() == View.VISIBLE) {
                    // The task is posted rather than run inline, so it runs on a later main-thread
                    // pass with the visible panel already in the hierarchy.
                    panel.post(new LayoutHideTask(this, panel, 0));
                }
            } else {
                errorText.setText("");
                errorPanel.setVisibility(View.GONE);
            }
        }

        RetryPolicy policy = playlist.retryPolicy;

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setGravity(Gravity.BOTTOM);
        bottomBar.setClipChildren(false);
        bottomBar.setClipToPadding(false);
        bottomBar.setPadding(ViewUtils.scaleToScreenWidth(context, 14), ViewUtils.scaleToScreenWidth(context, 4), ViewUtils.scaleToScreenWidth(context, 14), ViewUtils.scaleToScreenWidth(context, 0));
        bottomBar.setBackgroundColor(0x00000000);

        // The scroller and the row take no focus themselves, so D-pad focus lands on the chips.
        // fillViewport lets the row span the full width so the weighted chips can stretch.
        HorizontalScrollView episodeScroll = new HorizontalScrollView(context);
        episodeScroll.setFocusable(false);
        episodeScroll.setFocusableInTouchMode(false);
        episodeScroll.setHorizontalScrollBarEnabled(false);
        episodeScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        episodeScroll.setFillViewport(true);
        episodeScroll.setClipChildren(false);
        episodeScroll.setClipToPadding(false);
        episodeRow = new LinearLayout(context);
        episodeRow.setOrientation(LinearLayout.HORIZONTAL);
        episodeRow.setGravity(Gravity.CENTER_VERTICAL);
        episodeRow.setFocusable(false);
        episodeRow.setFocusableInTouchMode(false);
        episodeRow.setClipChildren(false);
        episodeRow.setClipToPadding(false);
        addLineButtons(context, episodeRow);
        episodeScroll.addView(episodeRow, new FrameLayout.LayoutParams(-1, -1));
        bottomBar.addView(episodeScroll, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64)));

        controlBarLayout = new LinearLayout(context);
        controlBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlBarLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The bar can take D-pad focus but not focus from touch, and keys on it go to its own
        // handler.
        controlBarLayout.setFocusable(true);
        controlBarLayout.setFocusableInTouchMode(false);
        controlBarLayout.setPadding(ViewUtils.scaleToScreenWidth(context, 4), 0, ViewUtils.scaleToScreenWidth(context, 4), 0);
        controlBarLayout.setOnFocusChangeListener(new FocusChangeDispatcher(this, 2));
        controlBarLayout.setOnKeyListener(new KeyHandler(this, 5));

        playPauseText = TextFactory.createLabel(context, !paused ? "\u2161" : "\u25B6", 46, 0xFFFFFFFF, 1);
        playPauseText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 46));
        playPauseText.setIncludeFontPadding(false);
        playPauseText.setGravity(Gravity.CENTER);
        playPauseText.setOnClickListener(new ClickHandler(this, 11));
        controlBarLayout.addView(playPauseText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 70), ViewUtils.scaleToScreenWidth(context, 70)));
        positionText = TextFactory.createLabel(context, playbackTimes == null ? "00:00" : (String) playbackTimes.first, 28, 0xFFFFFFFF, 1);
        positionText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 28));
        positionText.setIncludeFontPadding(false);
        positionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 110), ViewUtils.scaleToScreenWidth(context, 70));
        leftParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 8);
        controlBarLayout.addView(positionText, leftParams);
        progressBar = new ProgressBarView(context);
        if (playbackTimes != null) {
            long positionMs = TimeFormatter.parseTime((String) playbackTimes.first);
            long totalMs = TimeFormatter.parseTime((String) playbackTimes.second);
            long currentMs = playbackTimes == null ? 0L : TimeFormatter.parseTime((String) playbackTimes.first);
            long bufferedMs = mediaPlayer == null ? currentMs : mediaPlayer.getBufferedPosition();
            // Buffered progress is never drawn behind the playhead. With the position at 90,000 ms
            // and the player reporting 60,000 ms buffered, the bar shows 90,000. Without a player,
            // the buffered value equals the position.
            bufferedMs = Math.max(currentMs, bufferedMs);
            // Position, duration and buffered are floored at 0 before the bar is redrawn.
            progressBar.position = Math.max(0L, positionMs);
            progressBar.duration = Math.max(0L, totalMs);
            progressBar.buffered = Math.max(0L, bufferedMs);
            progressBar.invalidate();
        }
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                0, ViewUtils.scaleToScreenWidth(context, 70), 1F);
        barParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 6);
        barParams.rightMargin = ViewUtils.scaleToScreenWidth(context, 6);
        controlBarLayout.addView(progressBar, barParams);
        durationText = TextFactory.createLabel(context, playbackTimes == null ? "00:00" : (String) playbackTimes.second, 28, 0xFFFFFFFF, 1);
        durationText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 28));
        durationText.setIncludeFontPadding(false);
        durationText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        controlBarLayout.addView(durationText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 110), ViewUtils.scaleToScreenWidth(context, 70)));
        LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 70));
        controlParams.topMargin = ViewUtils.scaleToScreenWidth(context, 4);
        bottomBar.addView(controlBarLayout, controlParams);

        setElevationDp(bottomBar, 24);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                -1, ViewUtils.scaleToScreenWidth(context, 128), Gravity.BOTTOM);
        bottomParams.bottomMargin = ViewUtils.scaleToScreenWidth(context, 0);
        fullscreenPanel.addView(bottomBar, bottomParams);
        bringControlsToFront();

        // panelState is created above when missing, so it is never null here. It is marked paused
        // while the overlay is built.
        DeferredRunner uiHandler = panelState;
        if (!uiHandler.paused) {
            uiHandler.paused = true;
        }
        hideAllPanels();
        // Any earlier global focus listener from this view is removed first, so at most one is
        // registered on the decor tree.
        detachFocusListener();
        rootContainer = decor;
        focusListener = new GlobalFocusListener(1, this);
        ViewTreeObserver observer = decor.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalFocusChangeListener(focusListener);
        } else {
            rootContainer = null;
            focusListener = null;
        }

        // Posted so this step runs only after the panel has been attached to the decor view.
        fullscreenPanel.post(new ActionRunnable(this, 8));
    }

    /**
     * Starts at most one background aspect load, and only when asked and a config exists. It then
     * opens the custom-aspect panel in every case.
     */
    public final void applyCustomAspect(boolean load) {
        if (load && aspectConfig != null && !aspectLoadPending) {
            aspectLoadPending = true;
            // Each load gets a fresh token, shared by its 5 s delayed task and its worker thread.
            // aspectLoadPending keeps a second load from starting while one is pending.
            final int token = ++aspectLoadCounter;
            if (mainHandler != null) {
                // With no main handler, no delayed task is posted, but the load still starts.
                mainHandler.postDelayed(new ViewFocusTask(this, token, 4), 5000L);
            }
            final ApiClient client = aspectConfig;
            // The load runs on its own thread so the main thread is not held up. The panel below
            // opens straight away whether or not a load started.
            new Thread(new DispatchTask(this, client, token, 3),
                    "sunshine-custom-aspect-load").start();
        }
        showCustomPanel("\u81ea\u5b9a\u4e49\u753b\u9762",
                new SettingsPanelHandler(this, 20));
    }

    // target 1 moves the intro skip point, any other value the outro skip point
    public final void skipTime(int target, boolean front) {
        // A step of zero or less is raised to one second, so each call moves a skip point by at
        // least 1000 ms. A backward move negates the step.
        long stepMs = Math.max(1, seekStepSeconds) * 1000L;
        if (!front) {
            stepMs = -stepMs;
        }
        if (target == 1) {
            introSkipMs = Math.max(0L, introSkipMs + stepMs);
            introSkipped = false;
            setStatusText(VodParser.formatTime("\u7247\u5934", introSkipMs));
        } else {
            long duration = getDuration();
            long current = Math.max(0L, VodParser.positiveDiff(duration, outroSkipMs) + stepMs);
            // With a known duration, the outro point is kept as a distance from the end and
            // clamped so it never goes negative. For example, a duration of 1,200,000 ms and a new
            // position of 1,150,000 ms give outroSkipMs 50,000.
            if (duration > 0L) {
                current = Math.min(duration, current);
                outroSkipMs = Math.max(0L, duration - current);
            } else {
                // Without a known duration, the outro distance moves opposite to the step.
                // Stepping forward 10 s shrinks it by 10,000 ms, floored at 0.
                outroSkipMs = Math.max(0L, outroSkipMs - stepMs);
            }
            outroSkipped = false;
            setStatusText(VodParser.formatTime("\u7247\u5c3e", current));
        }
        refreshSourceButtons();
    }

    public final void scheduleOverlayShow() {
        // At most one show is queued while overlayShowPosted is set. Later calls return without
        // posting.
        if (hostView == null || overlayShowPosted) {
            return;
        }
        overlayShowPosted = true;
        hostView.post(new ActionRunnable(this, 6));
    }

}
