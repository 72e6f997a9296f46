/*
 * Overlays a child rendering view on the player and drives it from a playback clock that callers
 * move with setData, setRunning, setPlaying, setSpeed and seekTo. Each of these re-anchors
 * basePositionMs and baseRealtimeMs, and getCurrentPosition projects from that anchor and smooths
 * the result. setData keys each load by the source key and bumps generation, so a late onDataReady
 * from an older load is dropped; onDataReady may arrive on any thread and reposts itself to the
 * main looper. updatePlayback turns the flags visible, canDraw, started, dataLoaded and ready into
 * start, show, resume or pause messages for the child's draw handler, and stopPlayback takes them
 * back. The child's height shrinks to a band unless a timed item is live, and static helpers turn
 * per-second item data into sorted, uniquely keyed items and parse colors.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.LruCache2;
import app.playback.cache.DanmakuSource;
import app.playback.cache.NamedThreadFactory;
import app.danmaku.DanmakuMaster;
import app.danmaku.DataHolder;
import app.render.DanmakuConfig;
import app.render.DanmakuItemFactory;
import model.DanmakuItemData;
import app.model.Cue;
import timing.DanmakuTimer;
import app.ui.EntryComparator;
import util.CacheUtils;
import app.focus.IndexedRunnable;
import app.ui2.PlaceholderDrawable;
import app.image.LayoutChangeListener;
import ui.ViewUtils;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.DrawHelper;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.controller.IDrawTask;
import master.flame.danmaku.controller.y_2;

public final class DanmakuOverlayView extends FrameLayout {
    /**
     * postStartTask posts no start task once retryCount reaches this value; setData with a new
     * key, onDataReady and resetState put the count back to zero.
     */
    private static final int RETRY_COUNT = 2;
    /**
     * Look-ahead used by hasNearbyItem: an item starting up to 12000 ms after the position still
     * counts as nearby.
     */
    private static final int STOP_MARGIN_MS = 12000;
    /**
     * In computeViewHeight a second's chunk with more than this many entries is spread over
     * several seconds, 30 entries per second.
     */
    private static final int VOLATILE_LINE_COUNT = 30;
    /**
     * buildDanmakuList reads at most this many entries from each second's chunk, the same count as
     * the 60-way split toTimeMs uses for sub-second offsets.
     */
    private static final int VOLATILE_MAX_ITEMS = 60;

    public static final int[] EMPTY_INTS = new int[0];
    /**
     * Reflective handle on DanmakuConfig's private scrollSpeedFactor, made accessible once in the
     * static block.
     */
    public static final Field SCROLL_SPEED_FIELD;
    /**
     * One single-thread executor shared by all instances, so work submitted to it runs one task at
     * a time.
     */
    public static final ExecutorService EXECUTOR;

    public final LruCache2 cache;
    /**
     * Items currently on screen; dispatchItem hands each to the renderer, and hasActiveItem
     * searches them with binarySearchStart, which needs them in startTime order.
     */
    public final ArrayList<ChunkInfo> activeItems;
    /**
     * Identity-based set of dispatched items: the same instance is dispatched once until a reset
     * clears the set, while an equal but distinct ChunkInfo still counts as new.
     */
    public final Set<ChunkInfo> shownItems;
    /**
     * resetForSeek and onDataReady write the current seek target here; it starts at -1.
     */
    public final VolatileLong timeState;

    public DanmakuSurfaceView flameView;
    public DanmakuSource dataSource;
    public DanmakuConfig config;
    /**
     * ensureScheduled posts the start task only while this is null, and seekTo only defers while
     * it is null; resetState clears it.
     */
    public DanmakuParams renderState;

    public String rawText;
    /**
     * Key of the loaded source; setData compares it to choose between swapping the source in place
     * and a full reload.
     */
    public String currentKey;

    /**
     * Text size before clamping: getTextSizePx holds it to 8..80, while buildMaxLinesMap and
     * computeViewHeight scale it as it is.
     */
    public int textSizeSp;
    // Text size in pixels that the loaded items were built with; the renderer scales from it.
    public int baseTextSize;
    public int opacityPercent;
    /**
     * Share of the height the reduced band aims for; computeMaxLines holds it to 10..100.
     */
    public int areaPercent;
    /**
     * Lifetime in seconds for items without their own duration in hasActiveItem, and the look-back
     * window in computeViewHeight and hasNearbyItem.
     */
    public int durationSeconds;
    /**
     * Vertical band redrawn in continuous mode; scheduleInvalidate widens it to the whole height
     * while it is empty.
     */
    public int clipTop;
    public int clipBottom;
    /**
     * Each postPendingItems call takes a freshly incremented value and hands it to its completion
     * action; resetState and cancelPendingTasks bump it as well.
     */
    public volatile int taskSeq;
    public volatile int version;
    /**
     * onDataReady acts only when its argument equals the current value, so setData with a new key
     * and resetState turn earlier readiness callbacks into no-ops.
     */
    public volatile int generation;
    public int retryCount;
    public int dropCount;
    public int pendingCount;
    /**
     * -1 when unused; postStartTask posts nothing while it is zero or more.
     */
    public int pendingIndex;
    // Lane of the next arrival notice (CacheTask); it moves on one lane per notice.
    public int laneCursor;

    /**
     * -1 until a position is recorded; resolveSmoothPosition treats a negative value as no
     * previous sample and takes the projection directly.
     */
    public volatile long lastPosition;
    public volatile long lastPositionRealtime;
    /**
     * Realtime of the last requested redraw; 0 lets the next continuous redraw go out at once.
     */
    public long lastDrawTime;
    /**
     * Lower bound on the look-back window in hasActiveItem; reset to 10000 ms on each reload.
     */
    public long timeWindowMs;
    /**
     * -1 means no seek recorded; resetForSeek sets it, and onDataReady moves it forward to the
     * current position when that is later.
     */
    public long seekTargetMs;
    /**
     * Seek waiting to be applied, or -1; seekTo clears it only once it can send the seek to the
     * draw handler, and setData and updatePlayback replay it.
     */
    public long pendingSeekMs;
    /**
     * Anchor of the playback clock, paired with baseRealtimeMs; every rate or state change resets
     * both so the projection continues from the value reached.
     */
    public volatile long basePositionMs;
    public long pendingPositionMs;
    public volatile long baseRealtimeMs;

    /**
     * Multiplier on elapsed realtime in getCurrentPosition; setSpeed keeps it positive and finite.
     */
    public volatile float playbackSpeed;

    public volatile List<DanmakuItem> pendingItems;
    public volatile List<DanmakuItem> items;
    public List<ChunkInfo> recentItems;
    /**
     * seekTo acts only while this list is non-empty; resetState empties it.
     */
    public List<DanmakuItem> filteredItems;

    /**
     * Source data keyed by whole second; computeViewHeight reads it directly while recentItems is
     * empty.
     */
    public volatile Map<Integer, List<DanmakuItemData>> timeIndex;

    public boolean allowOverlap;
    public boolean trackVisibility;
    public boolean showTop;
    public boolean showBottom;
    public boolean showScrolling;
    // Set when the view's size changed, so the next settings pass redoes the area work.
    public boolean layoutDirty;
    public boolean denseMode;
    public boolean showOutline;
    /**
     * visible, canDraw, started and dataLoaded must all hold before updatePlayback draws; any one
     * false makes it call stopPlayback.
     */
    public volatile boolean visible;
    public volatile boolean canDraw;
    public boolean continuousDraw;
    /**
     * Set when postStartTask found the layout not ready or could not post; onLayout and
     * onAttachedToWindow call postStartTask again while it is set.
     */
    public boolean awaitingLayout;
    /**
     * True while startRunnable is queued, which keeps postStartTask from queueing it twice;
     * resetState and onDetachedFromWindow clear it.
     */
    public boolean layoutPosted;
    public boolean invalidatePending;
    public volatile boolean started;
    public volatile boolean playing;
    public boolean syncPending;
    public volatile boolean dataLoaded;
    /**
     * Set by onDataReady for the current generation; until then updatePlayback only records
     * pendingDraw and seekTo keeps the seek pending.
     */
    public boolean ready;
    public boolean pendingDraw;
    /**
     * Whether the start and show messages were sent for the current run; stopPlayback and
     * resetState clear it so the next updatePlayback sends them again.
     */
    public boolean drawTaskStarted;
    /**
     * Whether the child's handler is treated as running; updatePlayback compares it with playing
     * to choose resume or pause, and stopPlayback sends the pause sequence only when it was true.
     */
    public boolean playbackActive;
    public volatile boolean released;
    /**
     * Guards the one-time startDrawing call at the top of updatePlayback until stopPlayback or
     * resetState clears it.
     */
    public boolean drawScheduled;

    /**
     * frameRunnable is the delayed redraw that scheduleInvalidate throttles and startRunnable is
     * what postStartTask posts; all three tasks are removed on detach.
     */
    public final OverlayTask stopRunnable;
    public final OverlayTask frameRunnable;
    public final OverlayTask startRunnable;

    static {
        // Class initialisation fails outright if DanmakuConfig has no scrollSpeedFactor field, so
        // SCROLL_SPEED_FIELD is never left null.
        Field f;
        try {
            f = DanmakuConfig.class.getDeclaredField("scrollSpeedFactor");
            f.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
        SCROLL_SPEED_FIELD = f;
        EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    }

    public DanmakuOverlayView(Context context) {
        // Defaults: 22 sp text, 80 percent opacity, 30 percent area, 10 s duration, all three
        // positions shown, playing at 1x, and -1 markers for positions and indexes not yet known.
        super(context);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.items = this.pendingItems = Collections.emptyList();
        this.timeIndex = Collections.emptyMap();
        this.recentItems = Collections.emptyList();
        this.activeItems = new ArrayList<>();
        this.shownItems = Collections.newSetFromMap(new IdentityHashMap<>());
        this.cache = new LruCache2(128, 0.75f, true, 1);
        this.lastPosition = -1L;
        this.canDraw = true;
        this.textSizeSp = 22;
        this.opacityPercent = 80;
        this.areaPercent = 30;
        this.durationSeconds = 10;
        this.allowOverlap = true;
        this.trackVisibility = true;
        this.showTop = true;
        this.showBottom = true;
        this.showScrolling = true;
        this.denseMode = false;
        this.showOutline = true;
        this.visible = true;
        this.playbackSpeed = 1f;
        this.timeWindowMs = 10000L;
        this.seekTargetMs = -1L;
        VolatileLong timeState = new VolatileLong();
        timeState.value = -1L;
        this.timeState = timeState;
        this.currentKey = "";
        this.pendingSeekMs = -1L;
        this.pendingIndex = -1;
        this.rawText = "";
        this.dataSource = DanmakuSource.createDefault();
        this.pendingPositionMs = -1L;
        this.filteredItems = Collections.emptyList();
        this.stopRunnable = new OverlayTask(this, 0);
        this.frameRunnable = new OverlayTask(this, 1);
        this.startRunnable = new OverlayTask(this, 2);
        // The container takes no focus or clicks and draws nothing itself; drawing happens in the
        // child view that createFlameView adds.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
        setWillNotDraw(true);
        setBackgroundColor(Color.TRANSPARENT);
        createFlameView();
        textPaint.setTypeface(Typeface.DEFAULT);
        outlinePaint.setTypeface(Typeface.DEFAULT);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The outline stroke is 2.5 scaled by ViewUtils to the screen width, drawn in black at
        // alpha 0xCC.
        outlinePaint.setStrokeWidth(ViewUtils.scaleToScreenWidth(context, 2.5f));
        outlinePaint.setColor(0xCC000000);
    }

    /**
     * Same 31-multiplier polynomial as String.hashCode, with null hashed like the empty string to
     * 0; "ab" gives 31*97+98 = 3105.
     */
    public static int hashString(String s) {
        if (s == null) {
            s = "";
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        return h;
    }

    /**
     * Resizes the child and queues the start task only before the first readiness callback (ready
     * false), with items loaded and a measured size.
     */
    public final void refreshLayout() {
        if (!ready && visible && !items.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            applyCurrentHeight();
            ensureScheduled();
        }
    }

    /**
     * Clamps positionMs to zero, re-anchors the clock and clears on-screen state before anything
     * else, so both branches below start from the new position.
     */
    public final void setData(DanmakuSource source, long positionMs) {
        this.basePositionMs = Math.max(0L, positionMs);
        this.baseRealtimeMs = SystemClock.elapsedRealtime();
        recordPosition(this.basePositionMs);
        resetForSeek(this.basePositionMs);
        if (source == null) {
            source = DanmakuSource.createDefault();
        }
        // The source's quaternary field is its key; an equal key keeps the loaded items and
        // readiness and only replaces the source object.
        String key = (String) source.quaternary;
        if (key.equals(this.currentKey)) {
            this.dataSource = source;
            refreshLayout();
            ensureScheduled();
            return;
        }
        this.dataSource = source;
        // For a different key, bumping generation makes readiness callbacks from the old load be
        // ignored, then every cache and on-screen list is emptied before the new items are taken.
        this.version++;
        this.retryCount = 0;
        this.pendingIndex = -1;
        this.generation++;
        this.dataLoaded = false;
        this.currentKey = key;
        this.cache.clear();
        this.recentItems = Collections.emptyList();
        this.activeItems.clear();
        this.shownItems.clear();
        this.dropCount = 0;
        this.timeWindowMs = 10000L;
        // Unchecked casts: the source's primary field must hold the item list and secondary the
        // per-second index.
        this.items = (List<DanmakuItem>) source.primary;
        this.timeIndex = (Map<Integer, List<DanmakuItemData>>) source.secondary;
        refreshLayout();
        ensureScheduled();
        // resetForSeek above always leaves pendingSeekMs at zero or more, so this seek is always
        // attempted; seekTo keeps it pending again if nothing is ready.
        if (this.pendingSeekMs >= 0L) {
            seekTo(this.pendingSeekMs);
        }
        updatePlayback();
    }

    /**
     * Trimmed text is compared with the last value, so repeats and whitespace-only changes do
     * nothing; a real change drops all loaded data, clears the renderer state and replaces the
     * child view with a new one.
     */
    public final void setSourceText(String text) {
        if (text == null) {
            text = "";
        } else {
            text = text.trim();
        }
        if (text.equals(this.rawText)) {
            return;
        }
        this.rawText = text;
        this.version++;
        this.pendingSeekMs = -1L;
        this.pendingIndex = -1;
        this.pendingItems = Collections.emptyList();
        this.dataSource = DanmakuSource.createDefault();
        this.currentKey = "";
        this.items = Collections.emptyList();
        this.timeIndex = Collections.emptyMap();
        this.dataLoaded = false;
        this.recentItems = Collections.emptyList();
        this.activeItems.clear();
        this.shownItems.clear();
        this.dropCount = 0;
        this.timeWindowMs = 10000L;
        this.activeItems.clear();
        this.shownItems.clear();
        this.dropCount = 0;
        // resetState marks the old child released before createFlameView removes it and adds its
        // replacement.
        if (this.flameView != null) {
            resetState();
        }
        createFlameView();
    }

    /**
     * Starting or stopping also sets playing and syncPending and re-anchors the clock at the
     * current realtime, with basePositionMs unchanged.
     */
    public final void setRunning(boolean running) {
        if (this.started == running) {
            return;
        }
        this.started = running;
        this.playing = running;
        this.syncPending = running;
        this.baseRealtimeMs = SystemClock.elapsedRealtime();
        recordPosition(this.basePositionMs);
        refreshLayout();
        ensureScheduled();
        updatePlayback();
    }

    /**
     * Turning continuous mode off cancels a queued throttled redraw and zeroes lastDrawTime;
     * either way scheduleInvalidate then requests a frame.
     */
    public final void setContinuous(boolean continuous) {
        if (this.continuousDraw == continuous) {
            return;
        }
        this.continuousDraw = continuous;
        if (!continuous) {
            this.invalidatePending = false;
            this.lastDrawTime = 0L;
            OverlayTask task = frameRunnable;
            removeCallbacks(task);
        }
        scheduleInvalidate();
    }

    /**
     * Zero, negative, NaN and infinite speeds fall back to 1, and changes under 0.001 are ignored.
     * The position reached at the old speed becomes the new anchor: at 40000 ms a switch from 1x
     * to 2x continues from 40000 and then moves 2 ms per real millisecond.
     */
    public final void setSpeed(float speed) {
        if (!(speed > 0f) || Float.isInfinite(speed) || Float.isNaN(speed)) {
            speed = 1f;
        }
        if (Math.abs(this.playbackSpeed - speed) < 0.001f) {
            return;
        }
        long current = getCurrentPosition();
        this.playbackSpeed = speed;
        this.basePositionMs = current;
        this.baseRealtimeMs = SystemClock.elapsedRealtime();
        recordPosition(this.basePositionMs);
        updatePlayback();
        scheduleInvalidate();
    }

    /**
     * Hiding cancels the frame and stop tasks and stops playback; showing re-anchors the clock at
     * the current realtime and redoes layout, scheduling and playback.
     */
    public final void setDanmakuVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (!visible) {
            this.invalidatePending = false;
            this.syncPending = false;
            removeCallbacks(frameRunnable);
            OverlayTask task = stopRunnable;
            removeCallbacks(task);
            stopPlayback();
        } else {
            ensureFlameVisible();
            this.baseRealtimeMs = SystemClock.elapsedRealtime();
            recordPosition(this.basePositionMs);
            refreshLayout();
            ensureScheduled();
            updatePlayback();
        }
    }

    /** Drops the items on screen and stops drawing, as when danmaku is switched off. */
    public final void clear() {
        this.activeItems.clear();
        this.shownItems.clear();
        this.dropCount = 0;
        stopPlayback();
        scheduleInvalidate();
    }

    /** Re-evaluates layout, scheduling and playback after a setting changed. */
    public final void refresh() {
        if (this.visible) {
            ensureFlameVisible();
        }
        refreshLayout();
        ensureScheduled();
        updatePlayback();
        scheduleInvalidate();
    }

    /**
     * Stores the sample that resolveSmoothPosition limits the next step against, with its realtime
     * stamp.
     */
    public final void recordPosition(long positionMs) {
        this.lastPosition = Math.max(0L, positionMs);
        this.lastPositionRealtime = SystemClock.elapsedRealtime();
    }

    public final void applyCurrentHeight() {
        applyViewHeight(getHeight());
    }

    /**
     * Gives the child full width, top-left gravity and the height computeViewHeight derives;
     * params are reassigned only when one of the three differs, since setLayoutParams requests a
     * layout each time. A height of 0 leaves the child as it is.
     */
    public final void applyViewHeight(int height) {
        int viewHeight = computeViewHeight(height);
        if (viewHeight <= 0) {
            return;
        }
        View flame = viewOf(flameView);
        if (flame == null) {
            return;
        }
        FrameLayout.LayoutParams params;
        if (flame.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) flame.getLayoutParams();
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight, Gravity.TOP | Gravity.LEFT);
        }
        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != viewHeight || params.gravity != (Gravity.TOP | Gravity.LEFT)) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = viewHeight;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            flame.setLayoutParams(params);
        }
    }

    /**
     * Does nothing while hidden, barred from drawing, without items, or while renderState is set;
     * postStartTask applies its own guards.
     */
    public final void ensureScheduled() {
        if (!this.visible || !this.canDraw || this.items.isEmpty() || this.renderState != null) {
            return;
        }
        postStartTask();
    }

    /**
     * Posts startRunnable one at a time: it backs off when already posted, while pendingIndex is
     * in use, or after RETRY_COUNT tries. If the child is not yet laid out at the computed height,
     * awaitingLayout is set and a later layout pass calls back in.
     */
    public final void postStartTask() {
        if (this.layoutPosted || this.pendingIndex >= 0 || this.retryCount >= RETRY_COUNT) {
            return;
        }
        applyCurrentHeight();
        if (!isLayoutReady()) {
            this.awaitingLayout = true;
            return;
        }
        this.awaitingLayout = false;
        this.layoutPosted = true;
        // post returns false when the task cannot be queued; the flags are rolled back so a later
        // layout pass retries.
        if (!post(this.startRunnable)) {
            this.layoutPosted = false;
            this.awaitingLayout = true;
        }
    }

    /**
     * True only when this view is attached and sized, the computed height is positive, the child's
     * params are full width, top-left and of that height, and the child has been laid out at that
     * size; params alone apply only after the next layout pass.
     */
    public final boolean isLayoutReady() {
        if (!isAttachedToWindow() || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        int height = computeViewHeight(getHeight());
        if (height <= 0) {
            return false;
        }
        View flame = viewOf(flameView);
        if (flame == null) {
            return false;
        }
        ViewGroup.LayoutParams lp = flame.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return false;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != height || params.gravity != (Gravity.TOP | Gravity.LEFT)) {
            return false;
        }
        return flameView.getWidth() == getWidth() && flameView.getHeight() == height;
    }

    /**
     * Records positionMs as the seek target in both the field and timeState, drops on-screen
     * items, and queues a pending seek to basePositionMs clamped at zero.
     */
    public final void resetForSeek(long positionMs) {
        this.seekTargetMs = positionMs;
        this.timeState.value = positionMs;
        this.activeItems.clear();
        this.shownItems.clear();
        this.dropCount = 0;
        this.pendingSeekMs = Math.max(0L, this.basePositionMs);
    }

    /**
     * Stops playback unless visible, not released, allowed to draw, started and loaded. Otherwise
     * it makes sure startDrawing ran and the child is opaque, waits for ready, and then sends the
     * handler whatever the state flags call for.
     */
    public final void updatePlayback() {
        if (!this.visible || this.released || !this.canDraw || !this.started) {
            stopPlayback();
            return;
        }
        if (!this.dataLoaded) {
            stopPlayback();
            return;
        }
        long position = getCurrentPosition();
        // startDrawing runs only on the first call since the last stop; a runtime failure there is
        // swallowed so the alpha and flag updates below still happen.
        if (!this.drawScheduled) {
            this.drawScheduled = true;
            ensureFlameVisible();
            setViewAlpha(true);
            try {
                flameView.startDrawing();
            } catch (RuntimeException ignored) {
            }
        } else {
            setViewAlpha(true);
        }
        setViewAlpha(true);
        // Before onDataReady only pendingDraw is recorded; onDataReady ends by calling
        // updatePlayback again.
        if (!ready) {
            this.pendingDraw = true;
            return;
        }
        try {
            DanmakuMaster master = flameView;
            DrawHandler handler = master.handler;
            // Nothing below is sent unless the handler exists and its g flag is set.
            boolean handlerReady = handler != null && master.handler.g;
            if (handlerReady) {
                boolean dfmPlaying;
                boolean redraw;
                // First pass after a start: the handler is created if missing or has its queue
                // cleared, gets message 1 carrying the render position, and gets message 8 only
                // while its m flag is unset, which is then set so it is not repeated. A seek
                // queued before this point is replayed afterwards so it applies to the started
                // task.
                if (!this.drawTaskStarted) {
                    long renderStart = Math.max(0L, position);
                    Log.i("DanmakuOverlayView", "DFM start draw task positionMs=" + position + " renderStartMs=" + renderStart + " datasetItems=" + filteredItems.size());
                    View flame = viewOf(flameView);
                    if (flame != null) {
                        // Keeps the child above any sibling in this container.
                        flame.bringToFront();
                    }
                    // Start the draw handler at the render position.
                    DanmakuMaster starter = flameView;
                    Handler startHandler = starter.handler;
                    if (startHandler == null) {
                        starter.createHandler();
                        startHandler = starter.handler;
                    } else {
                        startHandler.removeCallbacksAndMessages(null);
                    }
                    if (startHandler != null) {
                        startHandler.obtainMessage(1, Long.valueOf(renderStart)).sendToTarget();
                    }
                    // Make the danmakus visible from the render position.
                    DanmakuMaster shower = flameView;
                    Long showPosition = renderStart;
                    shower.drawEnabled = true;
                    shower.clearFlag = false;
                    if (shower.handler != null) {
                        DrawHandler showHandler = shower.handler;
                        if (!showHandler.m) {
                            showHandler.m = true;
                            showHandler.removeMessages(8);
                            showHandler.removeMessages(9);
                            showHandler.obtainMessage(8, showPosition).sendToTarget();
                        }
                    }
                    this.drawTaskStarted = true;
                    this.playbackActive = true;
                    if (this.pendingSeekMs >= 0L) {
                        seekTo(this.pendingSeekMs);
                    }
                    redraw = true;
                } else if (flameView.isShown()) {
                    // Already shown, so nothing is resent and no redraw is forced.
                    redraw = false;
                } else {
                    // Not shown: only the show step is repeated, then playbackActive is set and a
                    // redraw forced.
                    long renderStart = Math.max(0L, position);
                    View flame = viewOf(flameView);
                    if (flame != null) {
                        flame.bringToFront();
                    }
                    DanmakuMaster shower = flameView;
                    Long showPosition = renderStart;
                    shower.drawEnabled = true;
                    shower.clearFlag = false;
                    if (shower.handler != null) {
                        DrawHandler showHandler = shower.handler;
                        if (!showHandler.m) {
                            showHandler.m = true;
                            showHandler.removeMessages(8);
                            showHandler.removeMessages(9);
                            showHandler.obtainMessage(8, showPosition).sendToTarget();
                        }
                    }
                    this.playbackActive = true;
                    redraw = true;
                }
                // playing against playbackActive picks the transition: playing but inactive posts
                // the child's frameTask, or restarts a missing handler from 0; paused but active
                // removes frameTask and sends the pause sequence.
                dfmPlaying = this.playing;
                if (dfmPlaying && !this.playbackActive) {
                    DanmakuMaster resumer = flameView;
                    if (resumer.handler != null && resumer.handler.g) {
                        resumer.skipFrames = 0;
                        resumer.handler.post(resumer.frameTask);
                    } else if (resumer.handler == null) {
                        resumer.prepareHandler();
                        Handler postHandler = resumer.handler;
                        if (postHandler == null) {
                            resumer.createHandler();
                            postHandler = resumer.handler;
                        } else {
                            postHandler.removeCallbacksAndMessages(null);
                        }
                        if (postHandler != null) {
                            postHandler.obtainMessage(1, Long.valueOf(0L)).sendToTarget();
                        }
                    }
                    this.playbackActive = true;
                } else if (!dfmPlaying && this.playbackActive) {
                    DanmakuMaster pauser = flameView;
                    if (pauser.handler != null) {
                        pauser.handler.removeCallbacks(pauser.frameTask);
                        DrawHandler pauseHandler = pauser.handler;
                        pauseHandler.removeMessages(3);
                        if (pauseHandler.A) {
                            pauseHandler.g(SystemClock.elapsedRealtime());
                        }
                        pauseHandler.sendEmptyMessage(7);
                    }
                    this.playbackActive = false;
                }
                // startDrawing again after a start or show so the new state is drawn.
                if (redraw) {
                    flameView.startDrawing();
                }
                // Every on-screen item is offered again; shownItems keeps already dispatched ones
                // from being added twice.
                for (ChunkInfo item : activeItems) {
                    dispatchItem(item);
                }
            }
        } catch (RuntimeException e) {
            // Renderer failures are logged and swallowed so a bad library state leaves the host
            // running.
            Log.w("DanmakuOverlayView", "Failed to apply DanmakuFlameMaster playback state: " + e.getMessage());
        }
    }

    /**
     * Needs both a config and the child view. It takes a new taskSeq, the current position and the
     * pending list, and posts one DanmakuUpdateTask to the child's handler that walks the list
     * with an iterator; with no handler, no k object on it, or an empty list nothing is posted,
     * but taskSeq has still moved on.
     */
    public final void postPendingItems() {
        DanmakuConfig config = this.config;
        DanmakuSurfaceView view = this.flameView;
        if (config != null && view != null) {
            DanmakuItemFactory factory = config.itemFactory;
            int seq = ++this.taskSeq;
            boolean dense = this.denseMode;
            List<DanmakuItem> pending = this.pendingItems;
            long position = getCurrentPosition();
            PlayerSourceSelector selector = new PlayerSourceSelector(factory, dense);
            PlaceholderDrawable action = new PlaceholderDrawable(this, seq, config, view);
            if (pending != null && !pending.isEmpty()) {
                DrawHandler handler = view.handler;
                y_2 drawTask;
                if (handler == null) {
                    drawTask = null;
                } else {
                    drawTask = handler.k;
                }
                if (handler != null && drawTask != null) {
                    Iterator<DanmakuItem> iterator = pending.iterator();
                    handler.post(new DanmakuUpdateTask(view, action, handler, drawTask, iterator, position, selector));
                }
            }
        }
    }

    /**
     * Reposts itself to the main looper with the same generation when called from another thread;
     * on the main thread a call whose generation no longer matches is dropped. For the current
     * load it marks ready, captures baseTextSize and moves the seek target forward: a target of
     * 3000 at position 5000 becomes 5000, while -1 stays -1.
     */
    public final void onDataReady(int scheduledGeneration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            IndexedRunnable task = new IndexedRunnable(scheduledGeneration, 1, this);
            post(task);
            return;
        }
        if (scheduledGeneration != this.generation) {
            return;
        }
        this.retryCount = 0;
        this.ready = true;
        this.baseTextSize = getTextSizePx();
        if (this.pendingDraw) {
            this.pendingDraw = false;
        }
        long position = getCurrentPosition();
        long seekTarget = this.seekTargetMs;
        if (seekTarget < 0L) {
            seekTarget = 0L;
        }
        long target = Math.max(position, seekTarget);
        if (this.seekTargetMs >= 0L) {
            this.seekTargetMs = target;
            this.timeState.value = target;
        }
        this.dataLoaded = true;
        // Items that arrived before readiness are dispatched now, then updatePlayback starts
        // drawing.
        for (ChunkInfo item : activeItems) {
            dispatchItem(item);
        }
        updatePlayback();
    }

    /**
     * Adds one live item to the renderer at the current position. It returns early unless loaded,
     * ready, configured and started, and shownItems.add refuses an instance already dispatched, so
     * each ChunkInfo reaches the renderer at most once until the set is cleared.
     */
    public final void dispatchItem(ChunkInfo item) {
        DanmakuItemData data;
        long position;
        if (item == null || !this.dataLoaded || !this.ready || this.config == null || !this.started) {
            return;
        }
        if (!this.shownItems.add(item)) {
            return;
        }
        data = item.style;
        position = getCurrentPosition();
        if (this.ready && this.dataLoaded && this.config != null) {
            long startMs = Math.max(0L, position);
            DanmakuConfig cfg = this.config;
            int textSize = getTextSizePx();
            // The style is wrapped in a DanmakuItem with depth 0 and an empty key, and no
            // timeState holder is passed.
            DanmakuItem item2 = new DanmakuItem(data, 0, startMs, "");
            Cue live = buildDanmaku(item2, startMs, cfg, textSize, false, null);
            if (live == null) {
                return;
            }
            // locked is set before handing the cue over; it takes viewWidth and viewHeight from
            // the handler, is added to its k object, and any queued message 11 is removed before a
            // new one is sent so only one is pending.
            live.locked = true;
            DanmakuMaster master = flameView;
            if (master.handler == null) {
                return;
            }
            DrawHandler handler = master.handler;
            IDrawTask state = handler.k;
            if (state == null) {
                return;
            }
            live.viewWidth = handler.a.v;
            live.viewHeight = handler.i;
            state.a(live);
            handler.removeMessages(11);
            Message message = handler.obtainMessage(11);
            message.sendToTarget();
            return;
        }
        ensureScheduled();
        updatePlayback();
    }

    /**
     * Clamps to zero and stores the target as pending first so an early call is not lost: while
     * not ready, unconfigured, without renderState or without items it only asks for scheduling,
     * and a later start replays it. When it can act it clears the pending value, sets the
     * handler's w and x to the target, drops queued messages 2, 3 and 4 and sends a new 4, so
     * rapid seeks collapse into the latest.
     */
    public final void seekTo(long positionMs) {
        long target = Math.max(0L, positionMs);
        this.pendingSeekMs = target;
        if (!this.ready || this.renderState == null || this.config == null || this.flameView == null) {
            ensureScheduled();
            return;
        }
        if (this.filteredItems.isEmpty()) {
            ensureScheduled();
            return;
        }
        this.pendingSeekMs = -1L;
        if (!this.ready) {
            updatePlayback();
            return;
        }
        try {
            DanmakuMaster master = flameView;
            long seekMs = Math.max(0L, target);
            Long seekPosition = seekMs;
            if (master.handler != null) {
                DrawHandler handler = master.handler;
                handler.w = true;
                handler.x = seekMs;
                handler.removeMessages(2);
                handler.removeMessages(3);
                handler.removeMessages(4);
                handler.obtainMessage(4, seekPosition).sendToTarget();
            }
            flameView.startDrawing();
        } catch (RuntimeException e) {
            Log.w("DanmakuOverlayView", "Failed to seek DanmakuFlameMaster: " + e.getMessage());
        }
        updatePlayback();
    }

    /**
     * Samples the position under the old state and re-anchors on it, so pausing freezes the clock
     * at that value and resuming continues from it.
     */
    public final void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        long current = getCurrentPosition();
        this.playing = playing;
        this.basePositionMs = current;
        this.baseRealtimeMs = SystemClock.elapsedRealtime();
        recordPosition(this.basePositionMs);
        updatePlayback();
    }

    /**
     * Returns the overlay to its state before loading: cancels the start task, bumps taskSeq and
     * generation so readiness callbacks from the old load are ignored, clears every readiness and
     * playback flag, and marks the child released under the child's own lock so that happens once
     * per child.
     */
    public final void resetState() {
        this.layoutPosted = false;
        OverlayTask task = startRunnable;
        removeCallbacks(task);
        this.taskSeq++;
        this.generation++;
        this.retryCount = 0;
        this.ready = false;
        this.pendingDraw = false;
        this.drawTaskStarted = false;
        this.playbackActive = false;
        this.config = null;
        this.renderState = null;
        this.pendingPositionMs = -1L;
        this.filteredItems = Collections.emptyList();
        this.dataLoaded = false;
        this.drawScheduled = false;
        this.awaitingLayout = false;
        this.pendingCount = 0;
        this.pendingIndex = -1;
        this.pendingItems = Collections.emptyList();
        this.shownItems.clear();
        this.pendingSeekMs = -1L;
        try {
            DanmakuSurfaceView master = this.flameView;
            synchronized (master) {
                if (!master.released) {
                    master.released = true;
                    master.prepareHandler();
                }
            }
            ensureFlameVisible();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Clears the started-draw flags and, when the handler had been marked active, sends the pause
     * sequence; drawing is then disabled, the handler's d method is invoked, and the child is left
     * visible but fully transparent until updatePlayback restores its alpha.
     */
    public final void stopPlayback() {
        boolean wasPlaying;
        this.drawScheduled = false;
        this.drawTaskStarted = false;
        wasPlaying = this.playbackActive;
        this.playbackActive = false;

        try {
            DanmakuMaster master = this.flameView;
            if (master.handler != null && master.handler.g && wasPlaying) {
                master.handler.removeCallbacks(master.frameTask);
                DrawHandler handler = master.handler;
                handler.removeMessages(3);
                if (handler.A) {
                    handler.g(SystemClock.elapsedRealtime());
                }
                handler.sendEmptyMessage(7);
            }
            master.drawEnabled = false;
            if (master.handler != null) {
                master.handler.d();
            }
            ensureFlameVisible();
            setViewAlpha(false);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Requests a redraw while visible. Outside continuous mode the whole view is invalidated at
     * once. In continuous mode redraws are limited to one per 33 ms over the clipTop..clipBottom
     * band: a call 10 ms after the last draw posts frameRunnable 23 ms later, and calls in between
     * are absorbed by invalidatePending.
     */
    public final void scheduleInvalidate() {
        if (!this.visible) {
            return;
        }
        if (!this.continuousDraw || this.clipBottom <= this.clipTop) {
            int totalHeight = Math.max(1, getHeight());
            int rows = Math.max(1, 0);
            if (!this.continuousDraw) {
                this.lastDrawTime = SystemClock.elapsedRealtime();
                postInvalidateOnAnimation();
                return;
            }
            // An empty band is first widened; with rows fixed at 1 this gives top 0 and bottom
            // equal to the height, 0..720 for a 720 px view.
            int clipB = Math.max(1, getHeight());
            int clipT = Math.max(0, 0 - totalHeight);
            int bottom = Math.min(getHeight(), Math.max(1, rows + 1) * totalHeight);
            if (bottom <= clipT) {
                clipT = 0;
            } else {
                clipB = bottom;
            }
            this.clipTop = clipT;
            this.clipBottom = clipB;
            long now = SystemClock.elapsedRealtime();
            long nextDrawTime = this.lastDrawTime + 33L;
            if (this.lastDrawTime <= 0L || now >= nextDrawTime) {
                this.lastDrawTime = now;
                postInvalidateOnAnimation(0, this.clipTop, getWidth(), this.clipBottom);
                return;
            }
            if (!this.invalidatePending) {
                this.invalidatePending = true;
                OverlayTask task = frameRunnable;
                postDelayed(task, Math.max(1L, nextDrawTime - now));
                return;
            }
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long due = this.lastDrawTime + 33L;
        if (this.lastDrawTime <= 0L || now >= due) {
            this.lastDrawTime = now;
            postInvalidateOnAnimation(0, this.clipTop, getWidth(), this.clipBottom);
            return;
        }
        if (!this.invalidatePending) {
            this.invalidatePending = true;
            OverlayTask task = frameRunnable;
            postDelayed(task, Math.max(1L, due - now));
        }
    }

    /**
     * Switches the child between fully opaque and fully transparent, touching it only when the
     * alpha differs by more than 0.001.
     */
    public final void setViewAlpha(boolean visible) {
        View flame = viewOf(flameView);
        if (flame == null) {
            return;
        }
        float alpha = visible ? 1f : 0f;
        if (Math.abs(flame.getAlpha() - alpha) > 0.001f) {
            flame.setAlpha(alpha);
        }
    }

    /**
     * While paused it returns basePositionMs clamped at 0 and records it as the last sample. While
     * playing it projects basePositionMs plus elapsed realtime times speed, so 300 ms after an
     * anchor of 5000 at 2x gives 5600; resolveSmoothPosition limits the step from the last sample,
     * and the result becomes the next sample, so every call changes state.
     */
    public final long getCurrentPosition() {
        long now = SystemClock.elapsedRealtime();
        long base = this.baseRealtimeMs > 0L ? this.baseRealtimeMs : SystemClock.elapsedRealtime();
        if (!this.playing) {
            long stable = Math.max(0L, this.basePositionMs);
            recordPosition(stable);
            return stable;
        }
        long projected = Math.max(0L, this.basePositionMs + Math.round(Math.max(0L, now - base) * this.playbackSpeed));
        long lastSeen = this.lastPositionRealtime > 0L ? this.lastPositionRealtime : base;
        long elapsedSinceSample = Math.max(0L, now - lastSeen);
        long resolved = resolveSmoothPosition(this.lastPosition, projected, elapsedSinceSample, this.playbackSpeed);
        this.lastPosition = resolved;
        this.lastPositionRealtime = now;
        return resolved;
    }

    // Limits how far the position may advance past the last reported one in a single step.
    private static long resolveSmoothPosition(long lastPositionMs, long projectedPositionMs, long elapsedSinceSampleMs, float playbackSpeed) {
        // The first sample and any backward move pass straight through; zero elapsed time keeps
        // the last value.
        if (lastPositionMs < 0L) {
            return Math.max(0L, projectedPositionMs);
        }
        long last = Math.max(0L, lastPositionMs);
        long projected = Math.max(0L, projectedPositionMs);
        if (projected <= last) {
            return projected;
        }
        long elapsed = Math.max(0L, elapsedSinceSampleMs);
        if (elapsed <= 0L) {
            return last;
        }
        // The forward step is capped at the elapsed time, itself capped at 250 ms, times the
        // speed: from 10000 toward 10800 after 400 ms at 1.5x the cap is round(250*1.5) = 375,
        // giving 10375.
        long burst = Math.max(1L, Math.round((elapsed <= 250L ? Math.min(elapsed, 250L) : 250L) * (playbackSpeed > 0f && !Float.isInfinite(playbackSpeed) && !Float.isNaN(playbackSpeed) ? playbackSpeed : 1f)));
        return Math.min(projected, last + burst);
    }

    /**
     * Only the visibility flag is restored here (0 is View.VISIBLE); alpha is handled separately
     * by setViewAlpha.
     */
    public final void ensureFlameVisible() {
        View flame = viewOf(flameView);
        if (flame == null) {
            return;
        }
        if (flame.getVisibility() != 0) {
            flameView.setVisibility(0);
        }
    }

    /**
     * Returns null for null; any other controller must be a DanmakuMaster or the cast throws.
     */
    public static View viewOf(IDanmakuView controller) {
        if (controller == null) {
            return null;
        }
        return ((DanmakuMaster) controller).getView();
    }

    /**
     * Layout retries happen here and in onLayout because postStartTask will not post until the
     * child is laid out at the computed height.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyCurrentHeight();
        ensureScheduled();
        if (!this.awaitingLayout) {
            return;
        }
        postStartTask();
    }

    /**
     * Cancels every posted task and resets all state, so after re-attaching nothing draws until an
     * onDataReady for the new generation arrives.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.invalidatePending = false;
        this.layoutPosted = false;
        removeCallbacks(frameRunnable);
        removeCallbacks(stopRunnable);
        removeCallbacks(startRunnable);
        resetState();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.awaitingLayout) {
            return;
        }
        postStartTask();
    }

    /**
     * Measures the child exactly at this view's width minus horizontal padding and at the computed
     * height, only when either differs, so isLayoutReady's size check can pass after the next
     * layout.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int viewHeight = computeViewHeight(measuredHeight);
        View flame = viewOf(flameView);
        if (flame != null && viewHeight > 0) {
            applyViewHeight(measuredHeight);
            int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            if (width > 0 && (flame.getMeasuredWidth() != width || flame.getMeasuredHeight() != viewHeight)) {
                flame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Passes the new width and the computed height to the child with the current config, which is
     * still null before a config is set and after resetState.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.layoutDirty = true;
        refreshLayout();
        applyCurrentHeight();
        DanmakuSurfaceView view = flameView;
        DanmakuConfig cfg = config;
        view.resizeDanmaku(w, computeViewHeight(getHeight()), cfg);
        ensureScheduled();
    }

    /**
     * Replaces any child parented here with a freshly set-up DanmakuSurfaceView that records the
     * creating thread's id, gets a frameTask timer, a DataHolder built while holding the
     * DataHolder class lock, and a layout listener back to this view. It is added as MATCH_PARENT,
     * and applyViewHeight later narrows its height.
     */
    public final void createFlameView() {
        View flame = viewOf(flameView);
        if (flame != null && flame.getParent() == this) {
            removeView(flame);
        }
        Context context = getContext();
        DanmakuSurfaceView view = new DanmakuSurfaceView(context);
        view.enabled = true;
        view.drawEnabled = true;
        view.frameCount = 0;
        view.lock = new Object();
        view.cacheEnabled = false;
        view.needsRedraw = false;
        view.skipFrames = 0;
        view.frameTask = new DanmakuTimer(5, view);
        long id = Thread.currentThread().getId();
        view.ownerThreadId = id;
        view.setBackgroundColor(0);
        view.setDrawingCacheBackgroundColor(0);
        // DrawHelper.c is static, so this assignment affects every user of DrawHelper, not only
        // this child.
        DrawHelper.c = false;
        DataHolder holder;
        synchronized (DataHolder.class) {
            holder = new DataHolder(view);
        }
        view.dataProvider = holder;
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setClickable(false);
        view.setAlpha(1f);
        view.setVisibility(VISIBLE);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
        flameView = view;
        addView(viewOf(view), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Maps the style type to a render type (2 to 5, 1 to 4, anything else to 1), and only render
     * type 1 takes the item's offsetX, unless useOriginalSpeed is set. Returns null when the
     * style, config or created cue is missing; text defaults to empty, size to at least 1 px,
     * stroke to black, and the start is clamped to zero.
     */
    public static Cue buildDanmaku(DanmakuItem item, long renderStartMs, DanmakuConfig config, int textSizePx, boolean useOriginalSpeed, VolatileLong timeState) {
        DanmakuItemData data = item.style;
        if (data == null || config == null) {
            return null;
        }
        int renderType;
        if (data.type == 2) {
            renderType = 5;
        } else if (data.type == 1) {
            renderType = 4;
        } else {
            renderType = 1;
        }
        int offsetX = 0;
        if (renderType == 1 && !useOriginalSpeed) {
            offsetX = item.offsetX;
        }
        Cue cue = config.itemFactory.create(renderType, offsetX, config);
        if (cue == null) {
            return null;
        }
        String text = data.text;
        if (text == null) {
            text = "";
        }
        cue.text = text;
        cue.textSize = Math.max(1, textSizePx);
        cue.textColor = item.colorValue;
        cue.strokeColor = Color.BLACK;
        cue.startMs = Math.max(0L, renderStartMs);
        cue.timeOffset = 0L;
        cue.style = new GradientStyle(data.tags, item.colors, data.type, item.timeMs, item.offsetX, item.textSize, item.width, item.lineHeight, timeState);
        return cue;
    }

    /**
     * Holds textSizeSp to 8..80 before scaling, so 100 is drawn as 80 and 4 as 8.
     */
    public final int getTextSizePx() {
        int clamped = Math.max(8, Math.min(80, this.textSizeSp));
        return ViewUtils.scaleToScreenWidth(getContext(), clamped);
    }

    /**
     * Uses textSizeSp unclamped, unlike getTextSizePx, and gives keys 1, 4, 5 and 6 the same
     * limit; 1, 4 and 5 are the render types buildDanmaku produces.
     */
    public final HashMap<Integer, Integer> buildMaxLinesMap() {
        int maxLines = computeMaxLines(Math.max(1, getHeight()), ViewUtils.scaleToScreenWidth(getContext(), this.textSizeSp), this.areaPercent, this.denseMode);
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, maxLines);
        map.put(6, maxLines);
        map.put(5, maxLines);
        map.put(4, maxLines);
        return map;
    }

    /**
     * Holds seconds to 2..30, so 45 becomes 30 and 0 becomes 2.
     */
    public static int clampDuration(int seconds) {
        return Math.max(2, Math.min(30, seconds));
    }

    /**
     * Holds a percentage to 10..100, so 5 becomes 10 and 150 becomes 100.
     */
    public static int clampPercent(int percent) {
        return Math.max(10, Math.min(100, percent));
    }

    /** The display duration in seconds as the scroll speed uses it, held to 2 to 30 s. */
    public static int normalizeSpeed(int durationSeconds) {
        return clampDuration(durationSeconds);
    }

    /**
     * A new taskSeq ends the scroll-duration batches that postPendingItems chained, before a load
     * replaces the items they walk.
     */
    public final void cancelPendingTasks() {
        this.taskSeq++;
    }

    /**
     * Returns an opaque ARGB color in every case. Accepted forms are '#rgb' expanded digit by
     * digit ('#abc' gives 0xFFAABBCC), '#rrggbb', '#aarrggbb' with its first two digits dropped,
     * '0x' hex, plain decimal up to 4294967295, and bare 6- or 8-digit hex.
     */
    public static int parseColor(String value) {
        if (value == null) {
            value = "";
        }
        value = value.trim();

        try {
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    long parsed = Long.parseLong(hex, 16);
                    return (int)(parsed & 0xFFFFFFL) | 0xFF000000;
                }

                if (hex.length() == 8) {
                    long parsed = Long.parseLong(hex.substring(2), 16);
                    return (int)(parsed & 0xFFFFFFL) | 0xFF000000;
                }
            }

            if (!value.startsWith("0x") && !value.startsWith("0X")) {
                long parsed;
                // Decimal is tried before bare hex, so an all-digit string such as '123456' is
                // read as decimal 123456, which is 0x01E240, giving 0xFF01E240.
                if (value.matches("[0-9]+")) {
                    parsed = Long.parseLong(value);
                    if (parsed >= 0L && parsed <= 4294967295L) {
                        return (int)(parsed & 0xFFFFFFL) | 0xFF000000;
                    }
                }

                if (value.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
                    parsed = Long.parseLong(value.length() == 8 ? value.substring(2) : value, 16);
                    return (int)(parsed & 0xFFFFFFL) | 0xFF000000;
                }
            } else {
                long parsed = Long.parseLong(value.substring(2), 16);
                return (int)(parsed & 0xFFFFFFL) | 0xFF000000;
            }
        } catch (IllegalArgumentException ignored) {
        }

        // Reached when no form matched, or when a parse threw NumberFormatException, which is an
        // IllegalArgumentException.
        return Color.WHITE;
    }

    /**
     * Counts text rows that fit in the allowed share of the height, each row being the text size
     * plus padding of about 0.28 of it and at least 10. With 1080 px, 60 px text and 30 percent:
     * padding 17, row 77, 324/77 gives 4, normal mode sets 30 percent to 5, and min(64, 1080/77 =
     * 14, 5) is 5.
     */
    public static int computeMaxLines(int viewHeight, int textSize, int maxPercent, boolean denseMode) {
        int percent = clampPercent(maxPercent);
        int budget = Math.max(1, viewHeight);
        int maxHeight = budget * percent / 100;
        int size = Math.max(1, textSize);
        int verticalPadding = Math.max(10, Math.round((float) size * 0.27777779F));
        int lineHeight = Math.max(1, size + verticalPadding);
        int capacity = Math.max(1, budget / lineHeight);
        // At 100 percent the answer is how many rows fit, capped at 64, or 96 in dense mode.
        if (percent >= 100) {
            return Math.min(denseMode ? 96 : 64, capacity);
        } else {
            int lines = Math.max(1, maxHeight / lineHeight);
            // Outside dense mode the count is set by bands (up to 10 percent gives 2, 20 gives 4,
            // 30 gives 5) and above 30 percent it is at least 5; the final min with capacity can
            // still lower it.
            if (!denseMode) {
                if (percent <= 10) {
                    lines = 2;
                } else if (percent <= 20) {
                    lines = 4;
                } else if (percent <= 30) {
                    lines = 5;
                } else {
                    lines = Math.max(5, lines);
                }
            }

            return Math.max(1, Math.min(Math.min(denseMode ? 96 : 64, capacity), lines));
        }
    }

    /**
     * Flattens the per-second index into a sorted, unmodifiable list. At most 60 entries per
     * second are read, entry i gets time timeSec*1000 plus its 60-way offset (entry 15 with
     * timeSec 12 lands at 12250), and its key joins time, type and hashes of text, color and tags,
     * with a counter suffix so identical entries get ':0', ':1' and so on.
     */
    public static List<DanmakuItem> buildDanmakuList(Map<Integer, List<DanmakuItemData>> index) {
        List<DanmakuItem> collected;
        if (index != null && !index.isEmpty()) {
            long startMs = Math.max(0L, 0L);
            // With a range of 0 to Long.MAX_VALUE and times that toTimeMs keeps non-negative, the
            // range checks below never skip an entry.
            long endMs = 9223372036854775807L;
            endMs = Math.max(startMs, endMs);
            collected = new ArrayList<>();

            for (Map.Entry<Integer, List<DanmakuItemData>> entry : index.entrySet()) {
                int second = Math.max(0, (Integer) entry.getKey() == null ? 0 : (Integer) entry.getKey());
                List<DanmakuItemData> chunk = entry.getValue();
                if (chunk != null && !chunk.isEmpty()) {
                    int count = Math.min(chunk.size(), VOLATILE_MAX_ITEMS);
                    long chunkStart = toTimeMs(second, 0);
                    if (chunkStart > endMs) {
                        break;
                    }

                    long chunkEnd = toTimeMs(second, count - 1);
                    if (chunkEnd < startMs) {
                        continue;
                    }

                    Map<String, Integer> slotCounts = new HashMap<>();

                    for (int i = 0; i < count; ++i) {
                        DanmakuItemData styleEntry = chunk.get(i);
                        long eventTime = 0L;
                        String slotKey;
                        // A null entry still produces an item, with an empty base key and time 0.
                        if (styleEntry == null) {
                            slotKey = "";
                        } else {
                            slotKey = styleEntry.text;
                            if (slotKey == null) {
                                slotKey = "";
                            }

                            String color = styleEntry.colorText;
                            if (color == null) {
                                color = "";
                            }

                            slotKey = Math.max(0, styleEntry.timeSec) + ":" + styleEntry.type + ":" + hashString(slotKey) + ":" + hashString(color) + ":" + hashString(joinTags(styleEntry.tags));
                        }

                        // slotCounts holds how often each key has been seen; the value read before
                        // the increment becomes this entry's suffix.
                        int slot = (Integer) CacheUtils.getCount(slotCounts, slotKey);
                        slotCounts.put(slotKey, slot + 1);
                        eventTime = styleEntry == null ? 0L : toTimeMs(styleEntry.timeSec, i);
                        if (eventTime >= startMs) {
                            if (eventTime > endMs) {
                                break;
                            }

                            DanmakuItem item = new DanmakuItem(styleEntry, i, eventTime, (slotKey != null ? slotKey : "") + ":" + Math.max(0, slot));
                            collected.add(item);
                        }
                    }
                }
            }
        } else {
            collected = Collections.emptyList();
        }

        if (collected.isEmpty()) {
            return Collections.emptyList();
        }
        // The Map interface guarantees no iteration order, so the items are sorted afterwards with
        // EntryComparator(13) and then copied field by field into new DanmakuItem instances.
        ArrayList<DanmakuItem> items = new ArrayList<>(collected);
        items.sort(new EntryComparator(13));
        ArrayList<DanmakuItem> list = new ArrayList<>(items.size());
        for (DanmakuItem item : items) {
            if (item != null && item.style != null) {
                int type = item.style.type;
            }
            list.add(item == null ? null : new DanmakuItem(item.style, item.depth, item.timeMs, item.text, item.offsetX, item.colorValue, item.colors));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Trims each tag, skips null and blank ones and joins the rest with '|': [' a ', null, '',
     * 'b'] gives 'a|b'; a null or empty list gives the empty string.
     */
    public static String joinTags(List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iterator = tags.iterator();

            while (true) {
                while (true) {
                    String tag;
                    do {
                        if (!iterator.hasNext()) {
                            return builder.toString();
                        }

                        tag = iterator.next();
                        if (tag == null) {
                            tag = "";
                        } else {
                            tag = tag.trim();
                        }
                    } while (tag.isEmpty());

                    if (builder.length() > 0) {
                        builder.append('|');
                    }

                    builder.append(tag);
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Any non-blank tag gives 2; otherwise a color that is neither blank nor white, written as
     * #FFFFFF, FFFFFF, #FFFFFFFF or FFFFFFFF in any case, gives 1; everything else, null included,
     * gives 0.
     */
    public static int classifyType(DanmakuItemData item) {
        if (item == null) {
            return 0;
        } else if (!joinTags(item.tags).isEmpty()) {
            return 2;
        }
        String color = item.colorText;
        if (color == null) {
            color = "";
        } else {
            color = color.trim();
        }

        if (!color.isEmpty() && !"#FFFFFF".equalsIgnoreCase(color) && !"FFFFFF".equalsIgnoreCase(color) && !"#FFFFFFFF".equalsIgnoreCase(color) && !"FFFFFFFF".equalsIgnoreCase(color)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Second start in ms plus a 60-way sub-second offset: toTimeMs(12, 30) is 12000 + 500 = 12500,
     * and negative seconds count as 0.
     */
    public static long toTimeMs(int start, int depth) {
        return (long) Math.max(0, start) * 1000L + (long) subSecondOffset(depth, 60);
    }

    /**
     * Spreads an index over count slots within one second: the index is clamped to 0..count-1,
     * count 1 gives 0, otherwise round(1000/count*index) capped at 999, so index 59 of 60 gives
     * 983.
     */
    public static int subSecondOffset(int index, int count) {
        int N = Math.max(1, count);
        int i = Math.max(0, Math.min(index, N - 1));
        if (N == 1) {
            return 0;
        }

        return Math.min(999, Math.max(0, Math.round(1000.0F / (float) N * i)));
    }

    /**
     * Looks back from the position over the larger of timeWindowMs and the duration,
     * binary-searches the first item in that window and walks until items start after the
     * position. Only style type 1 counts, lasting lineCount seconds, or durationSeconds when
     * lineCount is not positive: at 30000 with 10 s, an item at 25000 with lineCount 3 ended at
     * 28000 and is not active.
     */
    public final boolean hasActiveItem(long positionMs, List<ChunkInfo> items) {
        if (items != null && !items.isEmpty()) {
            long position = Math.max(0L, positionMs);
            int duration = this.durationSeconds;
            for (int i = binarySearchStart(Math.max(0L, position - Math.max(this.timeWindowMs, Math.max(1L, Math.max(1, duration) * 1000L))), items); i < items.size(); ++i) {
                ChunkInfo item = items.get(i);
                long startMs = item.startTime;
                if (startMs > position) {
                    return false;
                }
                if (item.style.type == 1) {
                    int defaultDuration = this.durationSeconds;
                    int itemDuration = item.lineCount;
                    if (position - startMs <= (itemDuration > 0 ? Math.max(1L, itemDuration) * 1000L : Math.max(1L, Math.max(1, defaultDuration) * 1000L))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Every item the walk reaches already lies within one duration before the position, so the
     * inner test always passes and the result is whether any item starts between position minus
     * durationSeconds and position plus STOP_MARGIN_MS: at 30000 ms with 10 s, anything from 20000
     * to 42000.
     */
    public final boolean hasNearbyItem(long positionMs, List<ChunkInfo> items) {
        if (items != null && !items.isEmpty()) {
            long position = Math.max(0L, positionMs);
            long end = position + (long) STOP_MARGIN_MS;

            for (int i = binarySearchStart(Math.max(0L, position - Math.max(1, this.durationSeconds) * 1000), items); i < items.size(); ++i) {
                long startMs = items.get(i).startTime;
                if (startMs > end) {
                    return false;
                }

                if (startMs >= position || position - startMs <= Math.max(1, this.durationSeconds) * 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lower bound on a list sorted by startTime: the index of the first item starting at or after
     * startMs, or size() if none. With starts 1000, 2000, 2000, 5000 a key of 2000 gives 1 and
     * 6000 gives 4; null counts as empty.
     */
    public static int binarySearchStart(long startMs, List<ChunkInfo> items) {
        if (items == null) {
            items = Collections.emptyList();
        }

        int lo = 0;
        int hi = items.size();
        while (lo < hi) {
            // + binds tighter than >>>, so this is (lo + hi) >>> 1, and the unsigned shift keeps
            // the midpoint correct even if the sum overflows int.
            int mid = lo + hi >>> 1;
            if (items.get(mid).startTime < startMs) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }

        return lo;
    }

    /**
     * Gives the child the whole height while a type-1 item is live at the current position,
     * otherwise the band from computeLineHeight; 0 stays 0, and with trackVisibility off the band
     * is always used. recentItems and activeItems are checked first, and only when recentItems is
     * empty are the index seconds from position minus duration up to position scanned.
     */
    public final int computeViewHeight(int viewHeight) {
        if (viewHeight <= 0) {
            return 0;
        }
        if (this.trackVisibility && !this.items.isEmpty()) {
            long position = getCurrentPosition();
            if (hasActiveItem(position, recentItems) || hasActiveItem(position, activeItems)) {
                return viewHeight;
            }

            if (this.recentItems.isEmpty()) {
                long positionMs = Math.max(0L, position);
                long windowMs = Math.max(1, this.durationSeconds) * 1000L;
                int fromSec = (int) Math.max(0L, (Math.max(0L, positionMs) - windowMs) / 1000L);
                int toSec = (int) Math.max(0L, Math.max(0L, positionMs) / 1000L);
                for (int second = fromSec; second <= toSec; second++) {
                    List<DanmakuItemData> chunk = this.timeIndex.get(second);
                    if (chunk == null || chunk.isEmpty()) {
                        continue;
                    }
                    int count = chunk.size();
                    for (int i = 0; i < count; i++) {
                        DanmakuItemData item = chunk.get(i);
                        if (item == null) {
                            continue;
                        }
                        if (item.type == 1) {
                            int duration = this.durationSeconds;
                            long ms;
                            // Large chunks are spread over consecutive seconds, VOLATILE_LINE_COUNT per second.
                            boolean isVolatile = count > VOLATILE_LINE_COUNT;
                            if (isVolatile) {
                                // In a 45-entry chunk at second 5, entry 37 lands at (37/30 + 5) s
                                // plus offset 7 of 30, so 6000 + 233 = 6233 ms.
                                int line = Math.max(0, i);
                                int baseSec = Math.max(0, second);
                                ms = (long) (line / VOLATILE_LINE_COUNT + baseSec) * 1000L
                                        + (long) subSecondOffset(line % VOLATILE_LINE_COUNT, VOLATILE_LINE_COUNT);
                            } else {
                                // A small chunk spreads its entries over its one second: entry 3
                                // of 4 at second 5 is 5000 + 750.
                                ms = (long) subSecondOffset(i, count) + (long) second * 1000L;
                            }
                            // Live means started no later than now and at most durationSeconds
                            // ago.
                            long delta = positionMs - ms;
                            if (delta >= 0L && delta <= (long) Math.max(1, duration) * 1000L) {
                                return viewHeight;
                            }
                        }
                    }
                }
            }
        }

        return computeLineHeight(viewHeight, ViewUtils.scaleToScreenWidth(getContext(), this.textSizeSp), this.areaPercent, this.denseMode);
    }

    /**
     * Height of the band when nothing timed is live: the larger of the area share and the
     * computeMaxLines rows times row height plus 36 px, never above the view, and the whole view
     * at 100 percent. With 1080 px, 60 px text and 30 percent: 5 rows of 77 plus 36 is 421, which
     * beats 324, so 421.
     */
    public static int computeLineHeight(int viewHeight, int textSize, int maxPercent, boolean denseMode) {
        int budget = Math.max(1, viewHeight);
        int percent = clampPercent(maxPercent);
        if (percent >= 100) {
            return budget;
        }

        int lines = computeMaxLines(budget, textSize, maxPercent, denseMode);
        int size = Math.max(1, textSize);
        int bandHeight = Math.max(1, Math.max(10, Math.round(size * 0.2777778F)) + size) * lines + 36;
        int maxHeight = Math.max(1, percent * budget / 100);
        return Math.max(1, Math.min(budget, Math.max(maxHeight, bandHeight)));
    }
}
