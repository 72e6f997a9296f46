/*
 * Runs one of three jobs for DanmakuOverlayView, chosen by mode. Mode 0 advances playback and
 * requests a redraw while the view is visible, drawable and attached. Mode 1 is the scheduled
 * redraw of the clip strip. The default mode starts a load: it waits for layout and data, bumps
 * the generation, builds the renderer config on first use, pushes the current display settings
 * into it and hands the items to the executor as a mode 0 DanmakuLoadTask2.
 */
package app.player;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.catalog.EntryCollector;
import app.catalog.PlayerBridge;
import app.playback.cache.DanmakuSource;
import app.render.DanmakuConfig;
import app.render.DanmakuItemFactory;
import app.render.DanmakuPaint;
import app.danmaku.DanmakuRenderer;
import danmaku.RenderPolicy;
import app.render.ScaleEntry;
import media.sample.SampleCounters;
import ui.ViewUtils;

public final class OverlayTask implements Runnable {
    public final DanmakuOverlayView view;
    public final int mode;

    public OverlayTask(DanmakuOverlayView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DanmakuOverlayView view = this.view;
                if (view.visible && view.canDraw && view.isAttachedToWindow()) {
                    view.updatePlayback();
                    view.scheduleInvalidate();
                }
                return;
            }
            case 1: {
                DanmakuOverlayView view = this.view;
                // The flag is cleared before the checks, so another invalidate can be scheduled
                // even when this one draws nothing.
                view.invalidatePending = false;
                if (view.visible && view.continuousDraw && view.canDraw && view.isAttachedToWindow()) {
                    view.lastDrawTime = SystemClock.elapsedRealtime();
                    // Only the strip between clipTop and clipBottom is invalidated, across the
                    // full view width.
                    view.postInvalidateOnAnimation(0, view.clipTop, view.getWidth(), view.clipBottom);
                }
                return;
            }
            default: {
                DanmakuOverlayView view = this.view;
                view.layoutPosted = false;
                // Queued tasks are cancelled before a new start is attempted. When layout is not
                // ready, awaitingLayout records that a start is wanted and the task ends.
                view.cancelPendingTasks();
                if (!view.isLayoutReady()) {
                    view.awaitingLayout = true;
                    return;
                }
                DanmakuSource ds = view.dataSource;
                // A missing data source, or one whose secondary map is empty, ends the task before
                // generation changes.
                if (ds == null || ((Map) ds.secondary).isEmpty()) {
                    return;
                }
                view.awaitingLayout = false;
                // Raising generation and storing it in pendingIndex makes any load still in flight
                // stale, so its result is dropped when it compares tokens. The loaded flag and the
                // pending list are reset for this load.
                int gen = ++view.generation;
                int version = view.version;
                int index = gen;
                view.pendingIndex = index;
                view.dataLoaded = false;
                List<DanmakuItem> itemsCopy = Collections.emptyList();
                view.pendingItems = itemsCopy;
                // First run: build the renderer configuration with its defaults
                if (view.config == null) {
                    DanmakuConfig cfg = new DanmakuConfig();
                    cfg.typeface = null;
                    cfg.alpha = 255;
                    cfg.textScale = 1.0F;
                    cfg.margin = 0;
                    cfg.topVisible = true;
                    cfg.bottomVisible = true;
                    cfg.leftToRightVisible = true;
                    cfg.rightToLeftVisible = true;
                    cfg.specialVisible = true;
                    cfg.filterTypes = new ArrayList<>();
                    cfg.scrollSpeedFactor = 1.0F;
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    DanmakuRenderer nr = new DanmakuRenderer();
                    cfg.renderer = nr;
                    SampleCounters uc = new SampleCounters();
                    uc.measureFlag = 0;
                    uc.visibleFlag = 0;
                    uc.filterFlag = 0;
                    uc.firstShownFlag = 0;
                    uc.syncOffsetFlag = 0;
                    cfg.counters = uc;
                    EntryCollector wc = new EntryCollector();
                    wc.filterException = new Exception("not suuport this filter tag");
                    wc.filters = Collections.synchronizedSortedMap(new TreeMap<>());
                    wc.secondaryFilters = Collections.synchronizedSortedMap(new TreeMap<>());
                    wc.secondaryFilterArray = new master.flame.danmaku.controller.i_2[0];
                    wc.filterArray = new master.flame.danmaku.controller.i_2[0];
                    cfg.filters = wc;
                    DanmakuItemFactory xc = new DanmakuItemFactory();
                    xc.viewWidth = 0;
                    xc.viewHeight = 0;
                    xc.displayer = null;
                    xc.lastScale = 1.0F;
                    xc.minDuration = 3800L;
                    xc.maxDuration = 4000L;
                    cfg.itemFactory = xc;
                    cfg.policy = RenderPolicy.DEFAULT;
                    view.config = cfg;
                    cfg.drawMode = 2;
                    NavParams pr = new NavParams();
                    new Rect();
                    if (pr != nr.textCache) {
                        nr.textCache = pr;
                    }
                    DanmakuConfig dc = view.config;
                    // On first build the margin becomes 10 pixels scaled to the screen width. The
                    // flags and the change notice fire only because this differs from the initial
                    // 0.
                    int scaled = ViewUtils.scaleToScreenWidth(view.getContext(), 10.0F);
                    SampleCounters uc2 = dc.counters;
                    if (dc.margin != scaled) {
                        dc.margin = scaled;
                        dc.renderer.paint.margin = scaled;
                        uc2.updateFilterFlag();
                        uc2.updateVisibleFlag();
                        dc.notifyConfigChanged(21, scaled);
                    }
                    view.config.callback = new PlayerBridge(5, view);
                }
                DanmakuConfig cfg = view.config;
                // Alpha, typeface, text scale and scroll speed touch the paint and notify only
                // when their value differs from the config's. Fake bold, text style, overlap,
                // visibility, max lines, filters and spacing are applied on every run.
                if (cfg != null) {
                    // opacityPercent maps to alpha. For example, 100 gives 255 and 50 gives
                    // (int) 127.5 = 127. Alpha handling on the paint is on only when the value is
                    // not 255.
                    float scale = view.opacityPercent / 100.0F;
                    int alphaNew = (int) (255 * scale);
                    if (alphaNew != cfg.alpha) {
                        cfg.alpha = alphaNew;
                        DanmakuPaint np = cfg.renderer.paint;
                        boolean aflag = alphaNew != 255;
                        np.alphaEnabled = aflag;
                        np.alpha = alphaNew;
                        cfg.notifyConfigChanged(7, scale);
                    }
                    Typeface target = Typeface.DEFAULT;
                    DanmakuConfig dc = view.config;
                    DanmakuRenderer nr = dc.renderer;
                    // Typeface.DEFAULT differs from the null set on first build, so the caches are
                    // cleared once; later runs skip this while the typeface stays DEFAULT.
                    if (dc.typeface != target) {
                        dc.typeface = target;
                        nr.textCache.clearCache();
                        nr.paint.measureCache.clear();
                        nr.paint.textPaint.setTypeface(target);
                        dc.notifyConfigChanged(6);
                    }
                    cfg.renderer.paint.textPaint.setFakeBoldText(false);
                    cfg.notifyConfigChanged(11, Boolean.FALSE);
                    int displayHeights = view.pendingCount;
                    int displayHeightPx = displayHeights > 0 ? displayHeights : view.getTextSizePx();
                    // pendingCount is overwritten with the current text size only further down, so
                    // here it holds its earlier value, and the scale is the current size over that
                    // value. For example, 48 now after 40 gives 1.2. A pendingCount of 0 or less
                    // falls back to the current size and gives 1.0.
                    float scaleX = (float) view.getTextSizePx() / Math.max(1, displayHeightPx);
                    SampleCounters uc = cfg.counters;
                    DanmakuRenderer scaleRenderer = cfg.renderer;
                    if (cfg.textScale != scaleX) {
                        cfg.textScale = scaleX;
                        scaleRenderer.textCache.clearCache();
                        scaleRenderer.paint.measureCache.clear();
                        DanmakuPaint np = scaleRenderer.paint;
                        boolean flag = scaleX != 1.0F;
                        np.scaleEnabled = flag;
                        np.scale = scaleX;
                        uc.measureFlag++;
                        uc.updateVisibleFlag();
                        cfg.notifyConfigChanged(8, scaleX);
                    }
                    // Text style 2 is used when showBottom is set and 0 otherwise, with a scaled
                    // margin of at least one pixel.
                    int mode = view.showBottom ? 2 : 0;
                    float[] margins = {Math.max(1.0F, ViewUtils.scaleToScreenWidth(view.getContext(), 2.5F))};
                    cfg.renderer.setTextStyle(mode, margins);
                    cfg.notifyConfigChanged(10, mode, margins);
                    view.config.setAllowOverlap(view.allowOverlap);
                    view.config.setTrackVisibility(view.trackVisibility);
                    view.config.setTopVisible(view.showTop);
                    view.config.setBottomVisible(view.showTop);
                    view.config.setSpecialVisible(view.showTop);
                    DanmakuConfig speedConfig = cfg;
                    if (speedConfig != null) {
                        // The scroll speed factor is the normalized duration divided by 10, so a
                        // normalized value of 8 gives 0.8.
                        float turnaroundFactor = DanmakuOverlayView.normalizeSpeed(view.durationSeconds) / 10.0F;
                        SampleCounters uc3 = speedConfig.counters;
                        if (speedConfig.scrollSpeedFactor != turnaroundFactor) {
                            speedConfig.scrollSpeedFactor = turnaroundFactor;
                            DanmakuItemFactory xc = speedConfig.itemFactory;
                            // The factory's monitor is held while its scale entry and scroll
                            // duration are swapped. With no scale entry yet, the factory is left
                            // unchanged.
                            synchronized (xc) {
                                if (xc.scaleEntry != null) {
                                    ScaleEntry originClone = DanmakuItemFactory.scaleFor(turnaroundFactor);
                                    int durationIndex = DanmakuItemFactory.durationIndex(-22);
                                    xc.scrollDuration = originClone.durations[durationIndex];
                                    xc.refreshDurations();
                                    xc.scaleEntry = originClone;
                                }
                            }
                            uc3.measureFlag++;
                            uc3.updateVisibleFlag();
                            speedConfig.notifyConfigChanged(15, turnaroundFactor);
                        }
                    }
                    view.config.setMaxLines(view.buildMaxLinesMap());
                    // Types 1, 4, 5 and 6 are mapped to true and registered under the 1019_Filter
                    // name on every run, after which the filter counters and listeners are
                    // notified.
                    HashMap filterMap = new HashMap();
                    Integer k1 = 1;
                    Boolean one = true;
                    filterMap.put(k1, one);
                    Integer k2 = 6;
                    filterMap.put(k2, one);
                    Integer k3 = 5;
                    filterMap.put(k3, one);
                    Integer k4 = 4;
                    filterMap.put(k4, one);
                    DanmakuConfig filterConfig = cfg;
                    filterConfig.filtersConfigured = true;
                    filterConfig.addFilter("1019_Filter", filterMap, false);
                    SampleCounters uc4 = filterConfig.counters;
                    uc4.updateFilterFlag();
                    filterConfig.notifyConfigChanged(19, filterMap);
                    int spacing = ViewUtils.scaleToScreenWidth(view.getContext(), 0);
                    filterConfig.renderer.paint.spacing = spacing;
                }
                long position = view.getCurrentPosition();
                // The position is captured now and clamped to zero or more, and pendingCount is
                // set to the text size that the measuring pass will use.
                view.pendingPositionMs = Math.max(0L, position);
                view.filteredItems = itemsCopy;
                view.pendingCount = view.getTextSizePx();
                long srcPosition = view.seekTargetMs;
                boolean ao = view.allowOverlap;
                boolean tv = view.trackVisibility;
                boolean st = view.showTop;
                int dur = view.durationSeconds;
                // The primary list is passed as it is; the executor task builds its own list of
                // the items with non-empty style text.
                List<DanmakuItem> srcItems = (List<DanmakuItem>) ds.primary;
                // Items are filtered and measured off the UI thread
                DanmakuOverlayView.EXECUTOR.execute(new DanmakuLoadTask2(view, srcItems, srcPosition,
                        position, ao, tv, st, dur, index, version));
                return;
            }
        }
    }

}
