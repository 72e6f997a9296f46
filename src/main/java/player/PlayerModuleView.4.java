package player;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.ui2.DeferredAction;
import action.GridRefreshAction;
import app.api.ApiClient;
import catalog.NumberParser;
import app.catalog.Record;
import core.DanmakuTimer;
import core.ItemStats;
import app.account.ui.FocusRequester;
import handler.FieldHandler;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import layout.LayoutFactory;
import model.DanmakuItemData;
import model.EpisodeInfo;
import model.PlaylistData;
import model.SourceEntry;
import app.danmaku.DataHolder;
import proto.ProtoReader;
import proto.ProtoWriter;
import route.Request;
import rpc.ApiResponse;
import audio.table.SampleTable;
import app.playback.BackgroundTask;
import app.image.TextChip;
import app.image.TvUtils;
import app.ui.CachedBitmap;
import app.ui.MediaHelper;
import ui.ViewUtils;
import player.VideoPlayer;
import widget.Widgets;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Player view: fullscreen panels, the source and episode pickers, danmaku list loading,
// status text and video layout.
public final class PlayerModuleView implements ItemPresenter, Activatable {
    /**
     * Columns are EPISODE_PAGE_SIZE / 3 and rows are EPISODE_PAGE_SIZE / 10, so 30 gives a 10 x 3
     * grid. The margin code treats row 2 as the last row. Changing this value requires checking
     * both divisions and that row test together.
     */
    private static final int EPISODE_PAGE_SIZE = 30;

    public float dragOffsetX;
    public boolean episodeDescending;
    public LinearLayout episodeRow;
    public volatile int playbackRequestSerial;
    public LinearLayout bottomBar;
    public ExecutorService loadExecutor;
    public boolean dirty;
    public ExecutorService danmakuExecutor;
    public boolean focusSet;
    public FrameLayout controlsLayer;
    public Future danmakuFuture;
    public FrameLayout backdropView;
    public Future pendingLoad;
    public View anchorView2;
    public FocusLayout overlayHost;
    public ViewGroup rootContainer;
    public PlaybackMonitor playbackMonitor;
    public boolean danmakuEnabled;
    public boolean isPlaying2;
    public boolean buffering;
    public DeferredRunner panelState;
    public boolean hasStarted;
    public int contentPaddingTop;
    public int contentPaddingBottom;
    public boolean autoPlay;
    public TextChip fallbackProvider;
    public boolean enabled;
    public TextView titleText;
    public boolean ready;
    public int aspectPreset;
    public boolean overlayBuilt;
    public int cropMode;
    public FrameLayout errorPanel;
    public int alignment;
    public long lastTick;
    public TextView currentTimeText;
    public TextView errorMessage;
    public int lastProgress;
    public LinearLayout contentLayout;
    public long loadedAtMs;
    public boolean controlsEnabled;
    public long lastSyncMs;
    public LinearLayout hintView;
    public TextView hintView2;
    public PlaylistData playlist;
    public VideoPlayer mediaPlayer;
    public DanmakuOverlayView danmakuOverlay;
    public long durationMsCache;
    public View anchorView4;
    public boolean headFlag;
    public boolean tailFlag;
    public boolean fullscreen;
    public Record pendingRecord;
    public boolean hasMedia;
    public GridLayout episodeGrid;
    public ApiClient aspectConfig;
    public boolean hasError;
    public FocusLayout fullscreenPanel;
    public int currentIndex;
    public Record currentRecord;
    public View blackCover;
    public int selectedIndex;
    public ViewGroup.LayoutParams originalLayoutParams;
    public int episodePage;
    public String keyword;
    public float dragOffsetY;
    public int pageSize;
    public final ArrayList episodes;
    public int widthPercent;
    public int heightPercent;
    public String aspectName;
    public List danmakuList;
    public float danmakuSpeedFactor;
    public int areaIndex;
    public int retryCount2;
    public int alphaPreset;
    public int guardCounter;
    public int pageCount;
    public long lastErrorTimeMs;
    public long bufferedEnd;
    public final DanmakuTimer danmakuTimer;
    public final SourceState sourceState;
    public final Handler mainHandler;
    public final ScreenTask listener;

    public final void showCustomPanel(String title, ViewFactory builder) {
        if (this.fullscreenPanel == null) {
            return;
        }
        if (this.controlsLayer == null) {
            updateFocusedView();
        }
        // Existing panels are removed first, so at most one fullscreen panel and backdrop exist at
        // a time.
        removeFullscreenPanels();
        Context context = this.fullscreenPanel.getContext();
        FocusLayout panel = new FocusLayout(this, context, 3);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(false);
        setElevationDp(panel, 36);
        panel.setBackground(createGradientBackground(context));
        // A null title yields a tag ending in an empty suffix, not the text "null".
        panel.setTag("fullscreen_custom_panel:" + (title == null ? "" : title));
        panel.setOnKeyListener(new KeyHandler(this, 4));
        LinearLayout content = createRootLayout(context);
        addSectionTitle2(context, content, "\u81ea\u5b9a\u4e49\u753b\u9762".equals(title) ? "\u81ea\u5b9a\u4e49" : (title == null ? "" : title));
        // The body is built before the panel is attached. The posted task runs only after the
        // panel has been added to the hierarchy.
        View body = builder.build(context, content);
        panel.addView(wrapInScrollView(context, content), new FrameLayout.LayoutParams(
                -1,
                -2
        ));
        // One title gets a backdrop of roughly 18% black alpha (0x2e) instead of roughly 58%
        // (0x94), so the picture behind stays visible while it is adjusted.
        backdropView = createFullscreenBarrier(
                context,
                "\u81ea\u5b9a\u4e49\u753b\u9762".equals(title) ? 0x2e000000 : 0x94000000
        );
        // The backdrop sits at elevation 35, just under the panel's 36, so it dims everything
        // except the panel.
        setElevationDp(backdropView, 35);
        fullscreenPanel.addView(backdropView, new FrameLayout.LayoutParams(-1, -1));

        // The panel size is the smaller of its preset size and the screen minus 240dp of width or
        // 160dp of height. This keeps a margin around the panel on small displays.
        int panelWidth = Math.min(
                ViewUtils.dp(context, VodParser.panelWidth(title, 0)),
                context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dp(context, 240.0f)
        );
        int panelHeight = Math.min(
                ViewUtils.dp(context, VodParser.panelHeight(title, 0)),
                context.getResources().getDisplayMetrics().heightPixels - ViewUtils.dp(context, 160.0f)
        );
        fullscreenPanel.addView(panel, new FrameLayout.LayoutParams(
                panelWidth,
                panelHeight,
                Gravity.CENTER
        ));
        controlsLayer = panel;
        setupKeyHandlers(panel);
        bringCoverToFront();
        if (panelState != null) {
            panelState.busy = true;
        }
        panel.post(new BackgroundTask(this, body, panel, 5));
    }

    /**
     * This is synchronized so concurrent callers share one executor. A shut-down executor is
     * replaced. Being single-threaded, parse jobs run one at a time in submission order.
     */
    public final synchronized ExecutorService getParseExecutor() {
        if (loadExecutor == null || loadExecutor.isShutdown()) {
            loadExecutor = Executors.newSingleThreadExecutor(
                    new DaemonThreadFactory("sunshine-episode-parse", 0)
            );
        }
        return loadExecutor;
    }

    public final void postToHandler(Runnable r) {
        if (mainHandler != null) mainHandler.post(r);
    }

    public final void setStatusText2(String status) {
        if (errorPanel == null) {
            return;
        }
        // A null status is treated as empty text.
        String safeStatus = status == null ? "" : status;
        // Repeating the message that is already shown only restarts the hide timer. It does not
        // rebuild the icon or layout params.
        if (errorPanel.getVisibility() == View.VISIBLE
                && errorMessage != null
                && safeStatus.contentEquals(errorMessage.getText())) {
            scheduleHideControls();
            return;
        }
        if (currentTimeText != null) {
            boolean intro = safeStatus.contains("\u7247\u5934") || safeStatus.contains("\u7247\u5c3e");
            ViewGroup.LayoutParams progressParams = currentTimeText.getLayoutParams();
            if (progressParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressParams;
                Context errorContext = currentTimeText.getContext();
                int iconSize = ViewUtils.dp(errorContext, 80.0f);
                // The intro/outro markers collapse the icon to zero width and remove the message's
                // left margin, so the text sits flush.
                lp.width = intro ? ViewUtils.dp(errorContext, 0.0f) : iconSize;
                lp.height = iconSize;
                currentTimeText.setLayoutParams(lp);
            }
            // The glyph is chosen by the first marker found, checked in this order; any other
            // status falls back to the last glyph.
            currentTimeText.setText(intro ? "" : (safeStatus.contains("\u6682\u505c") ? "\u2161"
                    : (safeStatus.contains("\u5feb\u9000") ? "\u2039\u2039"
                    : (safeStatus.contains("\u9519\u8bef") ? "!" : "\u203a\u203a"))));
            currentTimeText.setVisibility(intro ? View.GONE : View.VISIBLE);
            if (errorMessage != null) {
                ViewGroup.LayoutParams messageParams = errorMessage.getLayoutParams();
                if (messageParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageParams;
                    lp.leftMargin = intro ? 0 : ViewUtils.dp(
                            errorMessage.getContext(),
                            18.0f
                    );
                    errorMessage.setLayoutParams(lp);
                }
            }
        }
        if (errorMessage != null) {
            errorMessage.setTextColor(0xffffffff);
            errorMessage.setText(safeStatus);
        }
        if (errorPanel.getVisibility() != View.VISIBLE) {
            errorPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This builds a protobuf request, sends it through the client's transport and parses the reply
     * on the calling thread. The calling thread waits for the whole request before any list is
     * returned.
     */
    public final DanmakuListResult fetchDanmuList(String videoTitle, EpisodeInfo episode) {
        ArrayList danmakuListInternal = new ArrayList<>();
        ArrayList specialDanmakuInternal = new ArrayList<>();
        SampleTable dedup = new SampleTable(2);
        DanmakuParseResult styleCache = new DanmakuParseResult(
                aspectConfig.loadAppConfig().styles
        );
        ApiClient client = aspectConfig;
        client.ensureLoggedIn();
        int parsedCount = 0;
        // A null episode becomes a placeholder whose id and index are 0. Neither of those fields
        // is then written to the request.
        EpisodeInfo episodeInfo = episode == null
                ? new EpisodeInfo(0, 0, 0, Math.max(0, -1), "", "")
                : episode;
        DataHolder transport = client.transport;
        int idField = Math.max(0, episodeInfo.id);
        int indexField = Math.max(0, episodeInfo.index);
        int field2 = Math.max(0, 0);
        int field3 = Math.max(0, 0);
        DecimalFormat format = NumberParser.decimalFormat;
        ProtoWriter writer = new ProtoWriter(6);
        int videoId = NumberParser.parseNumber(videoTitle);
        // Only positive values are written. Zero or negative numbers, including an unparsable
        // title that yields 0 or less, are left out of the payload.
        if (videoId > 0) {
            writer.writeInt32(1, videoId);
        }
        if (field2 > 0) {
            writer.writeInt32(2, field2);
        }
        if (field3 > 0) {
            writer.writeInt32(3, field3);
        }
        if (idField > 0) {
            writer.writeInt32(4, idField);
        }
        if (indexField > 0) {
            writer.writeInt32(5, indexField);
        }
        byte[] payload = ((ByteArrayOutputStream) writer.output).toByteArray();
        ApiResponse response = transport.executeRequest(
                new Request(5, 800, "DanmuListRequest", "DanmuListResponse", false),
                payload
        );
        // The response is checked before its body is read, so a failed call never reaches the
        // parsing loop.
        ApiClient.checkResponse(response);
        byte[] body = response.body();
        ArrayList rawList = new ArrayList<>();
        new ProtoReader(body).forEachField(new FieldHandler(3, rawList));

        for (Object element : rawList) {
            DanmakuItemData item = (DanmakuItemData) element;
            if (item == null) {
                continue;
            }
            // Special items go to their own list untouched. They are not counted in parsedCount
            // and never reach the dedup table or style resolution.
            if (item.flags != null && item.flags.isSpecial()) {
                specialDanmakuInternal.add(item);
                continue;
            }
            // parsedCount counts every non-null, non-special item, including duplicates that the
            // next check drops.
            parsedCount++;
            if (dedup.add(item)) {
                ColorParser styleResult = styleCache.resolve(item);
                // When a style resolves, the item is rebuilt with the resolved text and color.
                // Time, mode and pool are copied and the last field is null. Otherwise the
                // original item is kept.
                danmakuListInternal.add(styleResult != null
                        ? new DanmakuItemData(
                        item.time,
                        styleResult.text,
                        item.mode,
                        styleResult.color,
                        item.pool,
                        null
                )
                        : item);
            }
        }
        return new DanmakuListResult(
                danmakuListInternal,
                specialDanmakuInternal,
                dedup,
                styleCache,
                parsedCount
        );
    }

    public final void resetState2() {
        // The player is stopped before reset. All state flags are then cleared before the seek
        // target is applied.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        initHelper();
        isPlaying2 = false;
        buffering = false;
        enabled = false;
        ready = false;
        hasMedia = false;
        currentRecord = null;
        resetPanels();
        hasStarted = false;
        lastErrorTimeMs = -1L;
        autoPlay = false;
        updateStatus("\u7f13\u51b2\u4e2d");
        setLocked(false);
        setPaused(false);
        setDanmakuEnabled(false);
        // A resume position is kept only while lastProgress still equals the current request
        // serial. Any newer request starts from 0. A negative loadedAtMs is clamped to 0 before
        // seeking.
        long resumePositionMs = lastProgress == playbackRequestSerial
                ? Math.max(0L, loadedAtMs)
                : 0L;
        setSeekTarget(resumePositionMs);
        seekTo(resumePositionMs);
        // Redraw and overlay reordering happen only while the video view is attached to a parent.
        if (anchorView4 != null) {
            ViewGroup parent = (ViewGroup) anchorView4.getParent();
            if (parent != null) {
                anchorView4.invalidate();
                parent.invalidate();
                refreshOverlayOrder();
            }
        }
    }

    public final void showControls() {
        if (!overlayBuilt) {
            scheduleProgressUpdate();
        }
        // While a custom panel is shown, it and its backdrop are kept on top and the method
        // returns early. Auto-hide is not scheduled in that case.
        if (isCustomPanelVisible()) {
            if (backdropView != null) {
                backdropView.bringToFront();
            }
            // controlsLayer is non-null whenever a custom panel is visible. The cover is raised
            // last so it stays above the panel.
            controlsLayer.bringToFront();
            bringCoverToFront();
            if (panelState != null) {
                panelState.busy = true;
            }
            return;
        }
        if (!isSecondaryPanelVisible()) {
            bringControlsToFront();
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.bringToFront();
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.bringToFront();
            }
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
                hintView.bringToFront();
            }
            if (panelState != null) {
                panelState.pending = true;
            }
            if (backdropView != null) {
                backdropView.bringToFront();
            }
        }
        scheduleAutoHide();
    }

    public final void updateLayout() {
        if (anchorView4 == null) return;

        if (fullscreenPanel != null) {
            updateVideoLayout();
            if ((fullscreen || fullscreenPanel != null) && pendingRecord != null) {
                // pendingRecord is cleared before startPlayback runs, so a re-entrant updateLayout
                // cannot start the same record twice.
                Record pendingMedia = pendingRecord;
                pendingRecord = null;
                startPlayback(pendingMedia);
            }
            return;
        }

        ViewGroup parent = (ViewGroup) anchorView4.getParent();
        if (parent == null) return;

        int w = parent.getWidth();
        int h = parent.getHeight();
        // The parent has no size before its first layout pass, and fitting the video would then
        // produce meaningless dimensions.
        if (w <= 0 || h <= 0) return;

        // 按画面比例、缩放百分比和偏移计算视频尺寸与位置
        ItemStats transform = VodParser.fitVideo(
                 aspectPreset, w, h,
                contentPaddingTop, contentPaddingBottom, widthPercent,
                heightPercent, cropMode, alignment
        );
        int targetW = transform.width;
        int targetH = transform.height;
        int ty = transform.top;
        int tx = transform.left;

        ViewGroup.LayoutParams vp = anchorView4.getLayoutParams();
        FrameLayout.LayoutParams lp = vp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) vp
                : new FrameLayout.LayoutParams(targetW, targetH);

        // Translation is a float, so it is compared after rounding. An unchanged layout then skips
        // setLayoutParams, and the overlay order and fit are still refreshed.
        boolean alreadyAligned = targetW == lp.width && targetH == lp.height
                && Math.round(anchorView4.getTranslationX()) == tx
                && Math.round(anchorView4.getTranslationY()) == ty;

        if (alreadyAligned) {
            refreshOverlayOrder();
            fitVideoLayout();
            return;
        }

        lp.width = targetW;
        lp.height = targetH;
        // Margins are zeroed and gravity is pinned to top-left because the position comes entirely
        // from the translation values.
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        anchorView4.setLayoutParams(lp);
        anchorView4.setTranslationX(tx);
        anchorView4.setTranslationY(ty);
        anchorView4.invalidate();
        parent.invalidate();
        refreshOverlayOrder();
        fitVideoLayout();
    }

    public final void showEpisodePanel() {
        if (fullscreenPanel == null || playlist == null) return;
        if (controlsLayer == null) {
            updateFocusedView();
        }
        removeFullscreenPanels();
        Context ctx = fullscreenPanel.getContext();
        FocusLayout panel = new FocusLayout(this, ctx, 3);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(false);
        setElevationDp(panel, 36);
        panel.setBackground(createGradientBackground(ctx));
        panel.setOnKeyListener(new KeyHandler(this, 4));

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(ViewUtils.dp(ctx, 24.0f), ViewUtils.dp(ctx, 18.0f),
                ViewUtils.dp(ctx, 24.0f), ViewUtils.dp(ctx, 18.0f));

        ViewGroup ph = LayoutFactory.createRow(ctx, 0, 16);

        TextView header = Widgets.createLabel(ctx, "播放源", 22.0f, 0xffffffff, 1);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dp(ctx, 22.0f));
        header.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ph.addView(header, new LinearLayout.LayoutParams(
                0, ViewUtils.dp(ctx, 34.0f), 1.0f
        ));

        TextChip sortBtn = Widgets.createChip(ctx, episodeDescending ? "倒序" : "正序", 16);
        sortBtn.setBackground(createToggleButtonBackground(ctx));
        sortBtn.setOnClickListener(new MenuClickHandler(this, ctx, 1));
        ph.addView(sortBtn, new LinearLayout.LayoutParams(
                -2, ViewUtils.dp(ctx, 44.0f)
        ));
        content.addView(ph, new LinearLayout.LayoutParams(
                -1, ViewUtils.dp(ctx, 44.0f)
        ));

        LinearLayout sourceRow = new LinearLayout(ctx);
        sourceRow.setOrientation(LinearLayout.HORIZONTAL);
        List sources = playlist.sources;
        // Sources without episodes get no button, but i stays the playlist position. Click
        // handlers and the currentIndex highlight therefore still refer to the right source.
        for (int i = 0; i < sources.size(); i++) {
            SourceEntry source = (SourceEntry) sources.get(i);
            if (source.episodes.isEmpty()) continue;
            View btn = createOptionButton(ctx, formatCollectionTitle(source), i == currentIndex);
            btn.setOnClickListener(new SeekClickHandler(this, i, 2));
            LinearLayout.LayoutParams sourcePl = new LinearLayout.LayoutParams(-2, ViewUtils.dp(ctx, 50.0f));
            sourcePl.rightMargin = ViewUtils.dp(ctx, 8.0f);
            sourceRow.addView(btn, sourcePl);
        }
        sortBtn.setOnKeyListener(new LayoutKeyListener(this, sourceRow, 0));
        LinearLayout.LayoutParams sourcePl = new LinearLayout.LayoutParams(-1, ViewUtils.dp(ctx, 50.0f));
        sourcePl.topMargin = ViewUtils.dp(ctx, 8.0f);
        content.addView(sourceRow, sourcePl);

        LinearLayout pe = new LinearLayout(ctx);
        pe.setOrientation(LinearLayout.HORIZONTAL);
        pe.setGravity(Gravity.CENTER_VERTICAL);
        TextView episodeHeader = Widgets.createLabel(ctx, "选集", 22.0f, 0xffffffff, 1);
        episodeHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dp(ctx, 22.0f));
        episodeHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        pe.addView(episodeHeader, new LinearLayout.LayoutParams(
                0, ViewUtils.dp(ctx, 44.0f), 1.0f
        ));
        int episodeTotal = getItems().size();
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int pagerWidth = VodParser.pagerWidth(screenWidth, VodParser.baseCellWidth(screenWidth));
        CachedBitmap pc;
        // The page pager exists only when there are episodes. Otherwise pc is null and is passed
        // on as null to the focus loop.
        if (episodeTotal > 0) {
            pc = createEpisodeGrid(
                    ctx, episodeTotal, pagerWidth,
                    new PanelAction(this, 10), new DeferredAction(this, sourceRow, 6), new PanelAction(this, 11)
            );
        } else {
            pc = null;
        }
        if (pc != null) {
            pe.addView((FrameLayout) pc.container, new LinearLayout.LayoutParams(
                    pagerWidth, ViewUtils.dp(ctx, 44.0f)
            ));
        }
        LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(
                -1, ViewUtils.dp(ctx, 44.0f)
        );
        pageLp.topMargin = ViewUtils.dp(ctx, 12.0f);
        content.addView(pe, pageLp);

        ViewUtils.bindVerticalFocusLoop(sourceRow, new FocusRequester(sortBtn, 2), new DeferredAction(this, pc, 8), new MediaHelper(18), new MediaHelper(18));

        PanelAction episodeClickHandler = new PanelAction(this, 12);
        GridLayout grid = new GridLayout(ctx);
        grid.setTag("fullscreen_episode_grid");
        int columns = EPISODE_PAGE_SIZE / 3;
        grid.setColumnCount(columns);
        List episodeList = getItems();
        List pageSlice = new ArrayList(episodeList);
        if (episodeDescending) Collections.reverse(pageSlice);
        int startIndex = Math.min(Math.max(0, episodePage) * EPISODE_PAGE_SIZE, pageSlice.size());
        int page = episodePage;
        int totalCount = pageSlice.size();
        int startIdx = Math.max(0, page) * EPISODE_PAGE_SIZE;
        // The page slice is clamped on both ends. For example, with 75 episodes and episodePage 2,
        // startIndex is 60 and episodeCount is 15. A page past the end yields a count of 0 and an
        // empty grid rather than an index error.
        int episodeCount = Math.max(0, Math.min(EPISODE_PAGE_SIZE, Math.max(0, totalCount) - startIdx));
        int w = ctx.getResources().getDisplayMetrics().widthPixels;
        int cellWidth = VodParser.baseCellWidth(w);
        for (int i = 0; i < episodeCount; i++) {
            EpisodeInfo episode = (EpisodeInfo) pageSlice.get(startIndex + i);
            // The slice may be reversed, so the real position is looked up in the unreversed list.
            // Selection highlighting and click handlers therefore always use playlist order.
            // indexOf matches by equals, so equal duplicate entries all resolve to the first one.
            int actualIndex = episodeList.indexOf(episode);
            final int col = i % columns;
            final int row = i / columns;
            View btn = createOptionButton(ctx, episodeTitle(episode), actualIndex == selectedIndex);
            btn.setOnClickListener(new ClickActionListener(actualIndex, 0, episodeClickHandler));
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.width = VodParser.cellWidth(w, cellWidth, col);
            p.height = ViewUtils.dp(ctx, 42.0f);
            p.setMargins(0, 0, VodParser.columnGap(w, col), row == 2 ? 0 : ViewUtils.dp(ctx, 7.0f));
            grid.addView(btn, p);
        }
        ViewUtils.bindGridFocusLoop(grid, columns, new GridRefreshAction(this, pc, sourceRow, 3), new GridRefreshAction(this, episodeList, grid, 4), new NavigationButtonListener(this, grid, 2), new NavigationButtonListener(this, grid, 3));
        int gp = ctx.getResources().getDisplayMetrics().widthPixels;
        int rows = EPISODE_PAGE_SIZE / 10;
        // The height fits all rows plus the gaps between them: 3 rows of scaled 42 plus 2 gaps of
        // scaled 7.
        int gh = TvUtils.scaledSize(gp, 42) * rows + TvUtils.scaledSize(gp, 7) * Math.max(0, rows - 1);
        LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(-1, gh);
        glp.topMargin = ViewUtils.dp(ctx, 6.0f);
        content.addView(grid, glp);

        panel.addView(wrapInScrollView(ctx, content), new FrameLayout.LayoutParams(
                -1, -1
        ));

        backdropView = createFullscreenBarrier(ctx, 0x94000000);
        setElevationDp(backdropView, 35);
        fullscreenPanel.addView(backdropView, new FrameLayout.LayoutParams(
                -1, -1
        ));

        // Width is capped at 1160dp or the screen minus 120dp. Height is fixed at 430dp.
        int pw = Math.min(ViewUtils.dp(ctx, 1160.0f), ctx.getResources().getDisplayMetrics().widthPixels - ViewUtils.dp(ctx, 120.0f));
        int ph2 = ViewUtils.dp(ctx, 430.0f);
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(pw, ph2, Gravity.CENTER);
        fullscreenPanel.addView(panel, panelLp);
        controlsLayer = panel;
        setupKeyHandlers(panel);
        bringCoverToFront();
        if (panelState != null) panelState.busy = true;
        panel.post(new FocusAction(this, sourceRow, 1));
    }

    public final void refreshInfoText() {
        // Showing the width/height/offset readout forces aspect preset 3 before relayout, so the
        // custom percentages take effect.
        aspectPreset = 3;
        updateLayout();
        String status = "\u5bbd" + widthPercent + "% \u9ad8" + heightPercent + "% " + formatSignedValue(
                cropMode,
                "\u5de6",
                "\u53f3",
                "\u6c34\u5e73"
        ) + " " + formatSignedValue(alignment, "\u4e0a", "\u4e0b", "\u5782\u76f4");
        setStatusText(status);
        setStatusText2(status);
        scheduleHideControls();
    }

}
