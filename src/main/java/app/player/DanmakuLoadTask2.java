/*
 * Carries three kinds of work, chosen by mode. Mode 0 runs on the executor: it keeps items whose
 * style text is non-empty, measures each at the view's pending text size and posts a mode 1 task
 * back to the view. Mode 1 installs the list and prepares the renderer only if the generation
 * token and version still match the view's. Mode 2 plays a record on the player only if its
 * request serial is still current.
 */
package app.player;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.catalog.Record;
import media.ProtoBuffer;
import model.DanmakuItemData;

public final class DanmakuLoadTask2 implements Runnable {
    /**
     * token and sequence are the staleness checks: generation and version in modes 0 and 1, and
     * request serial and refresh flag in mode 2.
     */
    public final int token;
    public final Object target;
    public final Object data;
    public final int sequence;
    public final int mode;

    public DanmakuLoadTask2(DanmakuOverlayView view, int numItems, int version, List list) {
        mode = 1;
        this.target = view;
        this.token = numItems;
        this.sequence = version;
        this.data = list;
    }

    public DanmakuLoadTask2(PlayerModuleView view, int token, Record payload, int refreshFlag) {
        mode = 2;
        this.target = view;
        this.token = token;
        this.data = payload;
        this.sequence = refreshFlag;
    }

    /**
     * Only the list, ct and token are kept; ct becomes token, the load generation, and token
     * becomes sequence, the version.
     */
    public DanmakuLoadTask2(DanmakuOverlayView view, List list, long startTimeMs, long positionOffset, boolean enableWave, boolean isTimerGrain, boolean isDandelion, int lineHeight, int ct, int token) {
        mode = 0;
        this.target = view;
        this.data = list;
        this.token = ct;
        this.sequence = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DanmakuOverlayView view = (DanmakuOverlayView) this.target;
                List<?> filtered = (List<?>) this.data;
                int token = this.token;
                int version = this.sequence;
                List<DanmakuItem> list;
                if (filtered == null || filtered.isEmpty()) {
                    list = Collections.emptyList();
                } else {
                    ArrayList<DanmakuItem> tmp = new ArrayList<DanmakuItem>(filtered.size());
                    list = tmp;
                    for (Iterator<?> it = filtered.iterator(); it.hasNext(); ) {
                        DanmakuItem item = (DanmakuItem) it.next();
                        DanmakuItemData style = item == null ? null : item.style;
                        if (style != null && !style.text.isEmpty()) {
                            tmp.add(item);
                        }
                    }
                }
                // The text size is read from pendingCount, which the starting task set to the
                // current text size. Each kept item gets that size, its measured width and the
                // font spacing as line height, with size and spacing floored at 1.
                int measureSize = view.pendingCount;
                if (list != null && !list.isEmpty()) {
                    TextPaint tp = new TextPaint(129);
                    tp.setTypeface(Typeface.DEFAULT);
                    tp.setFakeBoldText(false);
                    tp.setTextSize(Math.max(1, measureSize));
                    tp.setSubpixelText(true);
                    float lineGap = Math.max(1.0F, tp.getFontSpacing());
                    for (Iterator<DanmakuItem> it2 = list.iterator(); it2.hasNext(); ) {
                        DanmakuItem item = it2.next();
                        DanmakuItemData style = item == null ? null : item.style;
                        String text = style == null || style.text == null ? "" : style.text;
                        if (item != null && !text.isEmpty()) {
                            item.textSize = Math.max(1, measureSize);
                            item.width = tp.measureText(text);
                            item.lineHeight = lineGap;
                        }
                    }
                }
                // The result goes back through view.post, so the mode 1 field writes happen on the
                // view's thread.
                view.post(new DanmakuLoadTask2(view, token, version, list));
                return;
            }
            case 1: {
                DanmakuOverlayView view = (DanmakuOverlayView) this.target;
                int numItems = this.token;
                int version = this.sequence;
                List<DanmakuItem> list = (List<DanmakuItem>) this.data;
                // Drop results of a load that has been superseded
                if (view.pendingIndex != numItems || numItems != view.generation
                        || version != view.version) {
                    return;
                }
                if (view.config == null || view.flameView == null) {
                    return;
                }
                // Clearing pendingIndex marks the load as consumed, so a second result with the
                // same token fails the check above. The new empty pendingItems list is the same
                // one that renderState holds.
                view.pendingIndex = -1;
                view.filteredItems = list == null ? Collections.emptyList() : list;
                ArrayList<DanmakuItem> list2 = new ArrayList<DanmakuItem>(view.filteredItems.size());
                view.pendingItems = list2;
                view.renderState = new DanmakuParams(
                        list, view.pendingCount, view.durationSeconds,
                        view.seekTargetMs, view.pendingPositionMs,
                        view.allowOverlap, view.trackVisibility, view.showTop,
                        view.denseMode, list2, view.timeState);
                view.flameView.setDrawingThreadType(0);
                view.flameView.showFps = false;
                view.flameView.setCallback(new ProtoBuffer(numItems, view));
                view.ready = false;
                view.drawTaskStarted = false;
                view.playbackActive = false;
                view.items.size();
                view.cancelPendingTasks();
                try {
                    // retryCount is raised before each prepare. On a RuntimeException the state is
                    // rolled back, and a restart is posted only while the generation is unchanged,
                    // the count is below 2 and the view is visible, drawable and has items. For
                    // example, from 0 a first failure leaves 1 and posts a restart, while a second
                    // failure leaves 2 and stops.
                    view.retryCount++;
                    view.flameView.prepare(view.renderState, view.config);
                } catch (RuntimeException ex) {
                    Log.w("DanmakuOverlayView", "Failed to prepare DanmakuFlameMaster: " + ex.getMessage());
                    if (view.pendingIndex == numItems) {
                        view.pendingIndex = -1;
                    }
                    view.ready = false;
                    view.drawTaskStarted = false;
                    view.playbackActive = false;
                    view.renderState = null;
                    if (numItems == view.generation && view.retryCount < 2 && view.visible && view.canDraw && !view.items.isEmpty()) {
                        view.awaitingLayout = true;
                        view.postStartTask();
                    }
                }
                return;
            }
            default: {
                PlayerModuleView view = (PlayerModuleView) this.target;
                int numItems = this.token;
                Record data = (Record) this.data;
                int refreshFlag = this.sequence;
                // Results for any request other than the current serial are discarded without
                // playing.
                if (numItems != view.playbackRequestSerial) {
                    return;
                }
                view.play(data);
                // Only a refresh flag of exactly 1 triggers the layout refresh after play.
                if (refreshFlag == 1) {
                    view.postLayoutRefresh();
                }
                return;
            }
        }
    }

}
