package app.player;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.account.ui.MultiTask;
import app.api.PlaybackException;
import app.common.DanmakuTask;
import app.common.LayoutFactory;
import app.danmaku.DanmakuConfig;
import app.danmaku.DanmakuRenderer;
import app.danmaku.RenderState;
import app.danmaku.ScrollSpeedTable;
import app.danmaku.SpeedProfile;
import app.gesture.GestureOverlay;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.PlayerCallback;
import app.image.TextChip;
import app.playlist.PlaylistData;
import app.report.ProgressReporter;
import app.task.ProgressTicker;
import app.text.TextFactory;
import app.ui.MediaHelper;
import player.VideoPlayer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import ui.ViewUtils;

public final class PlayerModuleView implements ItemPresenter, Activatable {
    public float dragStartX;
    public float dragStartY;
    public LinearLayout sideMenu;
    public volatile int loadGeneration;
    public LinearLayout sideMenuContent;
    public volatile int danmakuGeneration;
    public boolean panelVisible;
    public ExecutorService loadExecutor;
    public boolean viewMoved;
    public ExecutorService danmakuExecutor;
    public FrameLayout controlsLayer;
    public Future loadFuture;
    public FrameLayout backdrop;
    public Future danmakuFuture;
    public View loadingIndicator;
    public FrameLayout clipContainer;
    public View anchorView;
    public long lastPositionMs;
    public long lastBufferedMs;
    public View focusBeforeError;
    public int stallTicks;
    public ViewGroup movedViewParent;
    public SpeedStats speedStats;
    public boolean speedStatsVisible;
    public ControlBar inlineControls;
    public boolean danmakuPaused;
    public LinearLayout errorLayout;
    public PanelState panelState;
    public boolean seekPending;
    public TextView errorText;
    public int focusRow;
    public TextChip inlinePlayButton;
    public int focusColumn;
    public boolean seekInFlight;
    public TextChip inlineFullscreenButton;
    public long lastKeyTimeMs;
    public TextChip inlineDanmakuButton;
    public boolean keyRepeating;
    public ControlBar fullscreenControls;
    public long lastSeekTimeMs;
    public TextView titleText;
    public TextView positionText;
    public TextView durationText;
    public long lastTapTimeMs;
    public TextView speedText;
    public boolean progressTicking;
    public ProgressTrack progressTrack;
    public FrameLayout progressFrame;
    public long bufferingSinceMs;
    public int retryCount;
    public LinearLayout fullscreenErrorLayout;
    public boolean buffering;
    public TextView fullscreenErrorText;
    public boolean completed;
    public TextChip fullscreenPlayButton;
    public TextChip fullscreenEpisodeButton;
    public LinearLayout infoPanel;
    public TextChip fullscreenDanmakuButton;
    public TextView infoTitle;
    public PlaylistData playlist;
    public DanmakuOverlayView danmakuView;
    public TextView infoDetail;
    public VideoPlayer mediaPlayer;
    public DanmakuOverlayView fullscreenDanmakuView;
    public DanmakuTask danmakuTask;
    public boolean danmakuCompact;
    public LinearLayout fullscreenEpisodePanel;
    public long startPositionMs;
    public View videoView;
    public LinearLayout inlineEpisodePanel;
    public FrameLayout containerLayout;
    public boolean autoPlayNext;
    public FrameLayout surfaceContainer;
    public boolean surfaceReady;
    public LinearLayout episodeList;
    public GestureOverlay gestureOverlay;
    public boolean gestureActive;
    public FrameLayout playerFrame;
    public GridLayout episodeGrid;
    public ProgressReporter progressReporter;
    public FocusLayout fullscreenPanel;
    public int currentIndex;
    public GestureOverlay fullscreenGestureOverlay;
    public View movedView;
    public ViewGroup.LayoutParams movedViewParams;
    public float dragDistance;
    public final ArrayList hiddenViews;
    public final ArrayList savedVisibilities;
    public String danmakuUrl;
    public String danmakuKey;
    public String sourceName;
    public String statusLabel;
    public String errorMessage;
    public int selectedSourceIndex;
    public float playbackSpeed;
    public int selectedSpeedIndex;
    public boolean danmakuEnabled;
    public int danmakuTextSize;
    public int danmakuOpacity;
    public int danmakuAreaIndex;
    public int danmakuSpeedLevel;
    public boolean danmakuStroke;
    public int aspectMode;
    public final LinkedHashMap cacheMap;
    public long pendingSeekMs;
    public long seekTargetMs;
    public long lastProgressSaveMs;
    public final ProgressTicker progressTicker;
    public final Handler mainHandler;
    public final PlayerCallback playerCallback;

    /**
     * Shows a picker with one button per option, either inside the fullscreen
     * panel or on top of the inline player's root view.
     */
    public final void showOptionsPanel(String title, String[] options, String selected, StringMatcher callback) {
        // Nothing is shown for a null or empty option list.
        if (options == null || options.length == 0) return;
        boolean fullscreen = fullscreenPanel != null;
        // Inline mode needs a container to find its root view; without one nothing is shown.
        if (!fullscreen && containerLayout == null) return;
        if (fullscreen) {
            // The focused view is recorded before the open fullscreen panels are removed, while no
            // control layer is set.
            if (controlsLayer == null) updateFocusedView();
            removeFullscreenPanels();
        } else {
            // Any inline overlay is removed first, and the focused view is kept as the anchor to
            // return to.
            removeOverlay(true);
            anchorView = findFocusedView();
        }

        Context ctx = (fullscreen ? fullscreenPanel : containerLayout).getContext();
        FocusLayout panel = fullscreen
                ? new FocusLayout(this, ctx, 3)
                : new FocusLayout(this, ctx, 1);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(false);
        setElevationDp(panel, 36);
        panel.setBackground(createGradientBackground(ctx));
        // The tag carries the title, so each picker can be told apart by its tag.
        panel.setTag("fullscreen_custom_panel:".concat(title));
        if (fullscreen) {
            panel.setOnKeyListener(new KeyHandler(this, 4));
        }

        LinearLayout root = createRootLayout(ctx);
        ViewGroup titleRow = LayoutFactory.createRow(ctx, 0, 16);
        TextView titleTv = TextFactory.createLabel(ctx, title, 30.0F, -1, 1);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleToScreenWidth(ctx, 30.0F));
        titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleRow.addView(titleTv, new LinearLayout.LayoutParams(0,
                ViewUtils.scaleToScreenWidth(ctx, 52.0F), 1.0F));
        root.addView(titleRow, new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(ctx, 52.0F)));
        TextView subTv = TextFactory.createLabel(ctx, title, 22.0F, -1, 1);
        subTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleToScreenWidth(ctx, 22.0F));
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
                -1, ViewUtils.scaleToScreenWidth(ctx, 38.0F));
        subLp.topMargin = ViewUtils.scaleToScreenWidth(ctx, 24.0F);
        root.addView(subTv, subLp);

        GridLayout grid = new GridLayout(ctx);
        // One or two options get that many columns, three to six get 3, seven or more get 4; eight
        // options give 4 columns.
        int columns = Math.max(1, options.length);
        if (columns > 2) {
            columns = columns <= 6 ? 3 : 4;
        }
        grid.setColumnCount(columns);
        for (String option : options) {
            TextChip button = TextFactory.createChip(ctx, option, 16);
            button.setBackground(createToggleButtonBackground(ctx));
            button.setSingleLine(true);
            // Matching ignores case; a null selection leaves every button inactive.
            boolean isSelected = option.equalsIgnoreCase(selected);
            button.setDesignTextSize(16);
            button.setActive(isSelected);
            button.setOnClickListener(new SourceClickListener(this, panel, grid,
                    option, callback, fullscreen));
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            int optionCount = options.length;
            int optionColumns = Math.max(1, optionCount);
            if (optionColumns > 2) {
                optionColumns = optionColumns <= 6 ? 3 : 4;
            }
            // The cell width is the panel size minus 76 and 12 per gap, split across the columns;
            // a size of 700 with 3 columns gives (700 - 76 - 24) / 3 = 200, and no cell is
            // narrower than 132 before screen scaling.
            int cellW = (VodParser.getPanelHeight(title, optionCount) - 76
                    - Math.max(0, optionColumns - 1) * 12) / optionColumns;
            lp.width = ViewUtils.scaleToScreenWidth(ctx, Math.max(132, cellW));
            lp.height = ViewUtils.scaleToScreenWidth(ctx, 52.0F);
            lp.setMargins(0, 0,
                    ViewUtils.scaleToScreenWidth(ctx, 12.0F),
                    ViewUtils.scaleToScreenWidth(ctx, 12.0F));
            grid.addView(button, lp);
        }
        ViewUtils.setGridKeyListener(grid, columns,
                new MediaHelper(18), new MediaHelper(18), new MediaHelper(18),
                new MediaHelper(18));
        LinearLayout.LayoutParams grd = new LinearLayout.LayoutParams(-1, -2);
        grd.topMargin = ViewUtils.scaleToScreenWidth(ctx, 10.0F);
        root.addView(grid, grd);

        panel.addView(wrapInScrollView(ctx, root), new FrameLayout.LayoutParams(-1, -1));
        // The panel's preferred size is capped so it keeps a margin inside the screen.
        FrameLayout.LayoutParams boxLp = new FrameLayout.LayoutParams(
                Math.min(ViewUtils.scaleToScreenWidth(ctx, VodParser.getPanelHeight(title, options.length)),
                        ctx.getResources().getDisplayMetrics().widthPixels - ViewUtils.scaleToScreenWidth(ctx, 240.0F)),
                Math.min(ViewUtils.scaleToScreenWidth(ctx, VodParser.getPanelWidth(title, options.length)),
                        ctx.getResources().getDisplayMetrics().heightPixels - ViewUtils.scaleToScreenWidth(ctx, 160.0F)),
                Gravity.CENTER);
        if (fullscreen) {
            // The backdrop sits one elevation step below the panel so the panel draws above it.
            setElevationDp(backdrop = createFullscreenBarrier(ctx, -1811939328), 35);
            fullscreenPanel.addView(backdrop, new FrameLayout.LayoutParams(-1, -1));
            fullscreenPanel.addView(panel, boxLp);
            // The picker becomes the current control layer, and the panel state notes that a
            // picker is open.
            controlsLayer = panel;
            setupKeyHandlers(panel);
            bringCoverToFront();
            PanelState state = panelState;
            if (state != null) {
                state.pickerOpen = true;
            }
        } else {
            // Inline mode has no fullscreen host, so the picker is hung on the root view.
            View decor = containerLayout.getRootView();
            // A root that is not a FrameLayout cannot host the panel; the anchor is dropped and
            // nothing is shown.
            if (!(decor instanceof FrameLayout)) {
                anchorView = null;
                return;
            }
            ((FrameLayout) decor).addView(panel, boxLp);
            clipContainer = panel;
        }

        // Posting waits until the panel is attached and laid out before the follow-up work runs.
        panel.post(new MultiTask(this, fullscreen, options, selected, grid, panel, 1));
    }

    /**
     * Pushes the current danmaku preferences into the given view, refreshing
     * only the parts whose values changed.
     */
    public final void applyDanmakuSettings(DanmakuOverlayView view) {
        if (view == null) {
            return;
        }
        view.setPrimary(isActivePlayer(view));
        boolean enabled = this.danmakuEnabled;
        int textSize = this.danmakuTextSize;
        int opacity = this.danmakuOpacity;
        int areaIndex = this.danmakuAreaIndex;
        int speedLevel = this.danmakuSpeedLevel;
        boolean stroke = this.danmakuStroke;
        boolean compact = this.danmakuCompact;
        // Text size is held to 8..80 and opacity to 10..100; a size of 100 becomes 80 and an
        // opacity of 5 becomes 10.
        int clampedSize = Math.max(8, Math.min(80, textSize));
        int clampedOpacity = Math.max(10, Math.min(100, opacity));
        int area = DanmakuOverlayView.areaForIndex(areaIndex);
        int speed = DanmakuOverlayView.speedForLevel(speedLevel);
        boolean sizeChanged = view.textSize != clampedSize;
        boolean opacityChanged = view.opacity != clampedOpacity;
        // This counts as changed when the area differs, when the view flagged its layout as dirty,
        // or when compact mode flips, so a dirty layout forces the area work below.
        boolean areaChanged = !(view.area == area && !view.layoutDirty && view.compact == compact);
        boolean compactChanged = view.compact != compact;
        boolean speedChanged = view.speedLevel != speed;
        // Every call switches all three danmaku categories back on, so these flags mean some
        // category was off before and must be re-enabled on the config.
        boolean scrollingOff = !view.showScrolling;
        boolean topOff = !view.showTop;
        boolean bottomOff = !view.showBottom;
        boolean visibilityChanged = scrollingOff || topOff || bottomOff;
        boolean strokeChanged = view.stroke != stroke;
        boolean enabledChanged = view.enabled != enabled;
        boolean styleChanged = opacityChanged || strokeChanged || enabledChanged;
        boolean layoutChanged = sizeChanged || speedChanged || areaChanged || visibilityChanged;
        // The measure cache is cleared before the new size is written, because this comparison
        // needs the old size.
        if (view.textSize != clampedSize) {
            view.measureCache.clear();
        }
        view.textSize = clampedSize;
        view.enabled = enabled;
        view.opacity = clampedOpacity;
        view.area = area;
        view.speedLevel = speed;
        view.showScrolling = true;
        view.showTop = true;
        view.showBottom = true;
        view.stroke = stroke;
        view.compact = compact;
        view.layoutDirty = false;
        DanmakuConfig config = view.config;
        if (config != null) {
            if (opacityChanged) {
                float alpha = clampedOpacity / 100.0F;
                DanmakuRenderer renderer = config.renderer;
                if (renderer != null) {
                    // Opacity maps to an 8-bit alpha, so 50 gives 0.5 * 255 = 127.5, rounded to
                    // 128; only 100 gives 255, which turns alpha blending off.
                    int round = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
                    config.alpha = round;
                    RenderState state = renderer.state;
                    state.alphaEnabled = round != 255;
                    state.alpha = round;
                }
            }
            if (sizeChanged) {
                int base = view.baseTextSize;
                // With no base size the reference is the current scaled size, which makes the
                // scale 1.
                int reference = base <= 0 ? view.scaledTextSize() : base;
                DanmakuConfig current = view.config;
                // The divisor is kept at least 1 so a zero or negative reference cannot divide by
                // zero.
                float scale = (float) view.scaledTextSize() / Math.max(1, reference);
                if (current != null) {
                    DanmakuRenderer renderer = current.renderer;
                    if (renderer != null) {
                        // A zero, negative, infinite or NaN scale falls back to 1.
                        if (!(scale > 0.0F) || Float.isInfinite(scale) || Float.isNaN(scale)) {
                            scale = 1.0F;
                        }
                        // Caches are dropped and the revision count bumped only when the scale
                        // really moves, so unchanged sizes skip the re-measure.
                        if (!(Math.abs(current.scale - scale) < 0.0001F)) {
                            current.scale = scale;
                            renderer.layoutCache.invalidate();
                            renderer.state.measuredCache.clear();
                            RenderState state = renderer.state;
                            state.scaleEnabled = scale != 1.0F;
                            state.scale = scale;
                            current.revision.count++;
                        }
                    }
                }
            }
            if (strokeChanged) {
                DanmakuConfig current = view.config;
                // Stroke on selects style 2 and stroke off style 0; the stroke width is never
                // below 1 pixel.
                int style = view.stroke ? 2 : 0;
                float width = Math.max(1.0F, ViewUtils.scaleToScreenWidth(view.getContext(), 2.5F));
                if (current != null) {
                    DanmakuRenderer renderer = current.renderer;
                    if (renderer != null) {
                        renderer.setStyle(style, new float[]{width});
                    }
                }
            }
            if (speedChanged) {
                DanmakuConfig current = view.config;
                if (current != null) {
                    // The level's speed is divided by 10, so a speed of 12 gives a factor of 1.2.
                    float factor = DanmakuOverlayView.speedForLevel(view.speedLevel) / 10.0F;
                    try {
                        Field field = DanmakuOverlayView.scrollFactorField;
                        // The scroll factor lives in a field reached by reflection; it is
                        // rewritten only when it differs from the new factor by 0.0001 or more, so
                        // repeated calls with the same level leave the speed table alone.
                        if (!(Math.abs(field.getFloat(current) - factor) < 0.0001F)) {
                            field.setFloat(current, factor);
                            ScrollSpeedTable table = current.speedTable;
                            // The table is changed under its own lock, and only once it already
                            // holds a profile; a table without a profile keeps none.
                            synchronized (table) {
                                if (table.profile != null) {
                                    SpeedProfile profile = ScrollSpeedTable.forFactor(factor);
                                    table.current = profile.values[ScrollSpeedTable.indexFor(-22)];
                                    table.refresh();
                                    table.profile = profile;
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // An inaccessible field is treated as a fatal setup error, not a skipped
                        // update, so this method throws instead of silently keeping the old speed.
                        throw new IllegalStateException("DFM 0.9.25 scroll factor field is inaccessible", e);
                    }
                }
                view.applySpeed();
            }
            if (visibilityChanged) {
                if (scrollingOff) {
                    // The config is known to be non-null here, since this block runs inside the
                    // null check above.
                    view.config.setScrollVisible(view.showScrolling);
                }
                if (topOff) {
                    view.config.setTopVisible(view.showTop);
                }
                if (bottomOff) {
                    view.config.setBottomVisible(view.showBottom);
                    view.config.setReverseVisible(view.showBottom);
                    view.config.setSpecialVisible(view.showBottom);
                }
            }
            if (sizeChanged || areaChanged) {
                // The line limit depends on text size and area, so either change recomputes it.
                view.config.setMaxLines(view.computeMaxLines());
            }
            if (areaChanged) {
                DanmakuConfig current = view.config;
                int margin = ViewUtils.scaleToScreenWidth(view.getContext(), 0);
                current.renderer.state.margin = margin;
            }
        }
        // applySpeed already ran in the speed branch, so a compact change alone needs its own
        // call; this runs even without a config.
        if (compactChanged && !speedChanged) {
            view.applySpeed();
        }
        // Re-enabling top danmaku also needs a relayout, as a size or area change does.
        if (sizeChanged || areaChanged || topOff) {
            view.relayout();
        }
        // The surface is resized to the view width and the usable part of its height whenever the
        // area or top danmaku changed.
        if (areaChanged || topOff) {
            DanmakuSurface surface = view.surface;
            DanmakuConfig current = view.config;
            surface.resize(view.getWidth(), view.usableHeight(view.getHeight()), current);
        }
        // The refresh message is posted only to a surface that exists and is not released, and
        // only when it has both a handler and a task.
        if ((styleChanged || layoutChanged) && (view.surface != null && !view.released)) {
            master.flame.danmaku.controller.t_2 handler = view.surface.handler;
            master.flame.danmaku.controller.y_2 task;
            if (handler == null) {
                task = null;
            } else {
                task = handler.k;
            }
            if (handler != null && task != null) {
                task.s = true;
                handler.sendEmptyMessage(2);
            }
        }
        view.refreshFilters();
        view.refreshStyle();
        // A style-only change just redraws; layout changes were already handled by the relayout
        // and the refresh message.
        if (styleChanged && !layoutChanged) {
            view.redraw();
        }
        // Playback speed, pause and controls state are applied on every call; pause and controls
        // apply only to the active player's view.
        view.setPlaybackSpeed(this.playbackSpeed);
        view.setPaused(danmakuPaused && isActivePlayer(view));
        view.setControlsShown(isControlsAvailable() && isActivePlayer(view));
    }

    /** Stops all loading and playback work and drops every view reference. */
    public final void releasePlayer() {
        // Both generations are bumped first, so work started before this call belongs to an older
        // generation.
        loadGeneration++;
        danmakuGeneration++;
        errorMessage = "";
        focusBeforeError = null;
        // Each future is taken and its field cleared before cancelling, so a second release finds
        // nothing to cancel.
        Future future = loadFuture;
        loadFuture = null;
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        Future future1 = danmakuFuture;
        danmakuFuture = null;
        if (future1 != null && !future1.isDone()) {
            future1.cancel(true);
        }
        // Executors are shut down and cleared under the lock on this object, so other holders of
        // that lock see both executors present or both gone.
        synchronized (this) {
            ExecutorService service = loadExecutor;
            if (service != null) {
                service.shutdownNow();
            }
            ExecutorService service1 = danmakuExecutor;
            if (service1 != null) {
                service1.shutdownNow();
            }
            loadExecutor = null;
            danmakuExecutor = null;
        }
        danmakuKey = "";
        danmakuTask = null;
        danmakuUrl = "";
        stopDanmaku();
        View panel = fullscreenPanel;
        if (panel == null) {
            clearControlViews();
            clearOverlayViews();
            clearEpisodeViews();
        } else {
            // The parent is read before the clear helpers run; they run while fullscreenPanel is
            // still set, and the panel is detached afterwards.
            ViewGroup parent = (ViewGroup) panel.getParent();
            clearControlViews();
            clearOverlayViews();
            clearEpisodeViews();
            if (parent != null) {
                parent.removeView(fullscreenPanel);
            }
            fullscreenPanel = null;
            titleText = null;
            fullscreenControls = null;
            infoPanel = null;
            infoTitle = null;
            infoDetail = null;
            positionText = null;
            durationText = null;
            speedText = null;
            progressTrack = null;
            progressFrame = null;
            fullscreenErrorLayout = null;
            fullscreenErrorText = null;
            fullscreenPlayButton = null;
            fullscreenEpisodeButton = null;
            fullscreenDanmakuButton = null;
            fullscreenDanmakuView = null;
            fullscreenEpisodePanel = null;
            sideMenu = null;
            sideMenuContent = null;
            controlsLayer = null;
            backdrop = null;
            PanelState state = panelState;
            // Panel flags are reset only when the state is still active.
            if (state != null && state.active) {
                state.active = false;
                state.pickerOpen = false;
                state.episodesOpen = false;
            }
        }
        progressTicking = false;
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
        pendingSeekMs = -1L;
        lastPositionMs = 0L;
        lastBufferedMs = 0L;
        stallTicks = 0;
        // The media player is released before the surface is reset, and the field is cleared only
        // when a player existed.
        VideoPlayer player = mediaPlayer;
        if (player != null) {
            player.release();
            mediaPlayer = null;
        }
        resetSurface();
        ProgressReporter reporter = this.progressReporter;
        if (reporter != null) {
            reporter.stop();
            this.progressReporter = null;
        }
        playerFrame = null;
        videoView = null;
        surfaceReady = false;
        gestureOverlay = null;
        gestureActive = false;
        surfaceContainer = null;
        containerLayout = null;
        movedView = null;
        viewMoved = false;
        movedViewParams = null;
        inlineControls = null;
        errorLayout = null;
        errorText = null;
        inlinePlayButton = null;
        inlineFullscreenButton = null;
        inlineDanmakuButton = null;
        // The inline danmaku view is released before its reference is dropped.
        DanmakuOverlayView danmaku = this.danmakuView;
        if (danmaku != null) {
            danmaku.release();
        }
        this.danmakuView = null;
        this.fullscreenGestureOverlay = null;
        inlineEpisodePanel = null;
        episodeList = null;
        episodeGrid = null;
        sideMenu = null;
        sideMenuContent = null;
        controlsLayer = null;
        backdrop = null;
        positionText = null;
        durationText = null;
        speedText = null;
        progressTrack = null;
        progressFrame = null;
        fullscreenErrorLayout = null;
        fullscreenErrorText = null;
        fullscreenPlayButton = null;
        fullscreenEpisodeButton = null;
        fullscreenDanmakuButton = null;
        infoPanel = null;
        infoTitle = null;
        infoDetail = null;
        fullscreenDanmakuView = null;
        fullscreenEpisodePanel = null;
        loadingIndicator = null;
        speedStats = null;
        speedStatsVisible = false;
        danmakuPaused = false;
        statusLabel = "";
    }

    public final void onPlaybackError(RuntimeException error) {
        // Progress ticks stop and seek state is cleared first, so no pending tick or seek runs
        // against the failed playback.
        progressTicking = false;
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
        stopProgressUpdates();
        seekPending = false;
        seekTargetMs = -1L;
        seekInFlight = false;
        setLoading(false);
        setStatusText("");
        String message;
        // Only a PlaybackException gets a detailed description; other errors fall back to fixed
        // texts, and a message-less one gets the default text.
        if (error instanceof PlaybackException) {
            message = describeError(error);
        } else {
            String text = VodParser.nullToEmpty(error.getMessage());
            if (text.isEmpty()) {
                message = "\u64ad\u653e\u9519\u8bef\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5";
            } else {
                text.contains("\u64ad\u653e\u9519\u8bef");
                message = "\u64ad\u653e\u9519\u8bef";
            }
        }
        showError(message);
        reportError(message);
    }

    /** Sets a view's visibility, remembering its first original visibility. */
    public final void setVisibilityRemembered(View view, int visibility) {
        if (view == null) {
            return;
        }
        // hiddenViews and savedVisibilities are parallel lists: a view and its original visibility
        // share an index.
        ArrayList views = hiddenViews;
        // Only the first call for a view records its visibility, so later calls never overwrite
        // the original.
        if (!views.contains(view)) {
            views.add(view);
            Integer original = view.getVisibility();
            savedVisibilities.add(original);
        }
        view.setVisibility(visibility);
    }

    public final void showError(String message) {
        String text;
        // A blank or whitespace-only message shows the default text; a null message throws here.
        if (message.trim().isEmpty()) {
            text = "\u64ad\u653e\u9519\u8bef\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5";
        } else {
            text = message.trim();
        }
        // Remember where focus was, unless it already sits inside an error layout.
        View focused = findFocusedView();
        // Focus already inside an error layout is not saved, so the saved target stays outside the
        // error views.
        if (isFocusUsable(focused) && (focused == null
                || !isDescendantOf(focused, errorLayout) && !isDescendantOf(focused, this.fullscreenErrorLayout))) {
            focusBeforeError = focused;
        }
        errorMessage = text;
        if (errorLayout != null) {
            TextView label = errorText;
            if (label != null) {
                label.setText(text);
                // The inline error text is always updated, but the layout is shown only when no
                // fullscreen panel exists.
                if (fullscreenPanel == null) {
                    errorLayout.setVisibility(View.VISIBLE);
                    // If nothing usable holds focus once the error shows, default focus is
                    // requested.
                    if (!isFocusUsable(findFocusedView())) {
                        requestDefaultFocus();
                    }
                }
            }
        }
        if (this.fullscreenErrorLayout != null) {
            TextView label = this.fullscreenErrorText;
            if (label != null) {
                label.setText(text);
                this.fullscreenErrorLayout.setVisibility(View.VISIBLE);
                this.fullscreenErrorLayout.bringToFront();
                // Auto-hide is cancelled so the fullscreen error stays up.
                cancelAutoHide();
                LinearLayout layout = this.fullscreenErrorLayout;
                if (layout != null && layout.getVisibility() == View.VISIBLE) {
                    layout.post(new ErrorLayoutTask(this, layout, 0));
                }
            }
        }
    }

    /** Scales and moves the fullscreen danmaku view so it covers the whole root view. */
    public final void fitDanmakuToScreen() {
        View danmaku = fullscreenDanmakuView;
        // Both views must be measured with non-zero sizes, since the scale divides by them.
        if (danmaku != null && fullscreenPanel != null && danmaku.getWidth() > 0
                && fullscreenDanmakuView.getHeight() > 0) {
            ViewParent parent = fullscreenDanmakuView.getParent();
            View rootView = fullscreenDanmakuView.getRootView();
            if (parent instanceof ViewGroup && rootView != null && rootView.getWidth() > 0
                    && rootView.getHeight() > 0) {
                View container = (ViewGroup) parent;
                int[] rootLocation = new int[2];
                int[] parentLocation = new int[2];
                rootView.getLocationOnScreen(rootLocation);
                container.getLocationOnScreen(parentLocation);
                // A top-left pivot makes the scale grow from the view's corner, and the
                // translation then moves that corner onto the root's corner; a 960x540 view under
                // a 1920x1080 root is scaled by 2.
                fullscreenDanmakuView.setPivotX(0.0F);
                fullscreenDanmakuView.setPivotY(0.0F);
                fullscreenDanmakuView.setScaleX((float) rootView.getWidth() / fullscreenDanmakuView.getWidth());
                fullscreenDanmakuView.setScaleY((float) rootView.getHeight() / fullscreenDanmakuView.getHeight());
                fullscreenDanmakuView.setTranslationX(rootLocation[0] - parentLocation[0]);
                fullscreenDanmakuView.setTranslationY(rootLocation[1] - parentLocation[1]);
                // Elevation 21 and bringToFront keep the danmaku above its siblings in the parent.
                setElevationDp(fullscreenDanmakuView, 21);
                fullscreenDanmakuView.bringToFront();
                fullscreenDanmakuView.invalidate();
                container.invalidate();
            }
        }
    }

    public final String getSpeedText() {
        SpeedStats stats = speedStats;
        if (stats == null) {
            // Missing stats and empty stats text both show a zero rate.
            return "0.0MB/s";
        }
        if (((String) stats.text).isEmpty()) {
            return "0.0MB/s";
        }
        return (String) stats.text;
    }

    public final void focusCurrentEpisode() {
        PlaylistData playlist = this.playlist;
        if (playlist != null) {
            // In fullscreen, focusing the episode is handed to the fullscreen routine.
            if (fullscreenPanel != null) {
                focusFullscreenEpisode();
                return;
            }
            if (episodeList != null && playlist != null) {
                List episodes = playlist.episodes;
                // The index is clamped to the episode list before scrolling, and the scroll is
                // posted so it runs after layout.
                int index = VodParser.clampIndex(currentIndex, episodes);
                episodeList.post(new EpisodeScrollTask(this, index, 0));
            }
        }
    }

    /** Applies the given dp value as both elevation and translation Z. */
    public final void setElevationDp(View view, int dp) {
        if (view == null) {
            return;
        }
        View panel = fullscreenPanel;
        // The fullscreen panel's context is used while that panel exists, otherwise the view's own
        // context.
        float elevation = ViewUtils.scaleToScreenWidth(panel == null ? view.getContext() : panel.getContext(), dp);
        // Elevation and translation Z both get the value, so the view's total Z is twice the
        // scaled value; relative order between callers is kept, since every caller gets the same
        // doubling.
        view.setElevation(elevation);
        view.setTranslationZ(elevation);
    }
}
