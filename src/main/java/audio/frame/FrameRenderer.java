package audio.frame;

import android.graphics.Canvas;
import android.text.TextPaint;
import app.danmaku.DanmakuRenderer;
import app.layout.LayoutFactory;
import app.model.Cue;
import app.player.GradientTextDrawer;
import app.player.NavParams;
import app.render.DanmakuConfig;
import app.render.DanmakuList;
import app.render.DanmakuPaint;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import media.sample.SampleCounters;

/**
 * Lays out and draws one frame of danmaku: the cues showing at the draw time get a lane (a row)
 * the first time they show and keep it, scrolling cues move across by how far their time has
 * run, and each is drawn by the gradient text drawer. Sets every drawn cue's x and y.
 */
public final class FrameRenderer {
    public final GradientTextDrawer drawer = new GradientTextDrawer();
    // A cue's start shift as the item factory gave it in x, kept before layout overwrites x.
    public final Map<Cue, Float> offsets = new IdentityHashMap<>();
    // A cue's lane; -1 means no lane was free and the cue stays hidden for its lifetime.
    public final Map<Cue, Integer> lanes = new IdentityHashMap<>();
    public int measureFlag = -1;
    public int visibleFlag = -1;
    public int filterFlag = -1;
    public int overlapCursor;

    public void render(Canvas canvas, DanmakuList list, long timeMs, DanmakuConfig config, DanmakuList visible, boolean relayout, int width, int height) {
        visible.clear();
        if (list == null || config == null || config.renderer == null || width <= 0 || height <= 0) {
            return;
        }
        DanmakuRenderer renderer = config.renderer;
        DanmakuPaint paint = renderer.paint;
        SampleCounters counters = config.counters;
        List<Cue> cues = list.snapshot();
        // The settings bump these counters when a change needs cues measured or laid out again.
        boolean remeasure = false;
        if (counters != null) {
            remeasure = counters.measureFlag != measureFlag;
            relayout |= remeasure || counters.visibleFlag != visibleFlag || counters.filterFlag != filterFlag;
            measureFlag = counters.measureFlag;
            visibleFlag = counters.visibleFlag;
            filterFlag = counters.filterFlag;
        }
        if (relayout) {
            lanes.clear();
        }
        List<Cue> showing = new ArrayList<>();
        for (Cue cue : cues) {
            long start = cue.getTime();
            if (start > timeMs) {
                if (list.isSorted()) {
                    break;
                }
                continue;
            }
            if (timeMs - start >= Math.max(1L, cue.duration)) {
                lanes.remove(cue);
                Float shift = offsets.remove(cue);
                if (shift != null) {
                    cue.x = shift;
                }
                continue;
            }
            if (config.filterTypes != null && config.filterTypes.contains(cue.type)) {
                continue;
            }
            if (!offsets.containsKey(cue)) {
                offsets.put(cue, cue.x);
            }
            if (remeasure || cue.width <= 0.0F) {
                measure(cue, paint, renderer.textCache);
            }
            showing.add(cue);
        }
        // Cues that already hold a lane are placed first, so a newcomer never pushes them.
        Map<Integer, List<Cue>> occupied = new java.util.HashMap<>();
        for (Cue cue : showing) {
            Integer lane = lanes.get(cue);
            if (lane != null && lane >= 0) {
                laneList(occupied, cue.type, lane).add(cue);
            }
        }
        for (Cue cue : showing) {
            if (!lanes.containsKey(cue)) {
                int lane = findLane(cue, timeMs, occupied, config, paint, width, height);
                lanes.put(cue, lane);
                if (lane >= 0) {
                    laneList(occupied, cue.type, lane).add(cue);
                }
            }
        }
        for (Cue cue : showing) {
            Integer lane = lanes.get(cue);
            if (lane == null || lane < 0) {
                continue;
            }
            place(cue, lane, timeMs, paint, width, height);
            drawer.drawCue(cue, canvas, cue.x, cue.y, false, paint);
            visible.add(cue);
        }
    }

    private static List<Cue> laneList(Map<Integer, List<Cue>> occupied, int type, int lane) {
        // Top, scrolling and special cues share the rows from the top; bottom cues count apart.
        int key = (type == 4 ? 1000 : 0) + lane;
        List<Cue> cues = occupied.get(key);
        if (cues == null) {
            cues = new ArrayList<>();
            occupied.put(key, cues);
        }
        return cues;
    }

    private void measure(Cue cue, DanmakuPaint paint, NavParams cache) {
        TextPaint textPaint = paint.getPaint(cue, false);
        Float width = null;
        // A live cue's style has no timer, and counts as plain here.
        boolean plain = cue.style == null || cue.style.timer == null || !LayoutFactory.isActive(cue.style);
        if (plain && cache != null) {
            width = cache.get(cue.text, textPaint.getTextSize());
        }
        if (width != null) {
            cue.width = width;
            cue.height = Math.max(1.0F, textPaint.getFontSpacing());
            return;
        }
        drawer.updateTextPaint(cue, textPaint);
        if (plain && cache != null) {
            cache.put(cue.text, textPaint.getTextSize(), cue.width);
        }
    }

    private static float laneHeight(Cue cue, DanmakuPaint paint) {
        return Math.max(1.0F, cue.height) + Math.max(0, paint.margin) / 2.0F;
    }

    /** The first free lane for the cue, or -1 when none is free and overlap is not allowed. */
    private int findLane(Cue cue, long timeMs, Map<Integer, List<Cue>> occupied, DanmakuConfig config, DanmakuPaint paint, int width, int height) {
        int lanesFit = Math.max(1, (int) (height / laneHeight(cue, paint)));
        Integer limit = config.maxLines == null ? null : config.maxLines.get(cue.type);
        int laneCount = limit != null && limit > 0 ? Math.min(lanesFit, limit) : lanesFit;
        for (int lane = 0; lane < laneCount; lane++) {
            List<Cue> others = occupied.get((cue.type == 4 ? 1000 : 0) + lane);
            if (others == null || isFree(cue, others, timeMs, width)) {
                return lane;
            }
        }
        if (config.allowOverlap) {
            return overlapCursor++ % laneCount;
        }
        return -1;
    }

    private boolean isFree(Cue cue, List<Cue> others, long timeMs, int width) {
        for (Cue other : others) {
            if (!isScrolling(cue.type) || !isScrolling(other.type) || cue.type != other.type) {
                // A fixed cue needs its row to itself, and a scrolling cue a row with no fixed one.
                return false;
            }
            float otherWidth = Math.max(0.0F, other.width);
            float otherSpeed = (width + otherWidth) / Math.max(1L, other.duration);
            float speed = (width + Math.max(0.0F, cue.width)) / Math.max(1L, cue.duration);
            // How far the other cue's tail has come in from the edge the new cue enters at.
            float tail = (timeMs - other.getTime()) * otherSpeed - otherWidth;
            if (tail < 0.0F) {
                return false;
            }
            if (speed > otherSpeed) {
                // The faster newcomer must not reach the other's tail before it has left.
                float catchMs = tail / (speed - otherSpeed);
                float leaveMs = (width - tail) / otherSpeed;
                if (catchMs < leaveMs) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isScrolling(int type) {
        return type == 1 || type == 6;
    }

    private void place(Cue cue, int lane, long timeMs, DanmakuPaint paint, int width, int height) {
        float rowHeight = laneHeight(cue, paint);
        float progress = (timeMs - cue.getTime()) / (float) Math.max(1L, cue.duration);
        Float shift = offsets.get(cue);
        float offset = shift == null ? 0.0F : shift;
        float travel = width + Math.max(0.0F, cue.width);
        switch (cue.type) {
            case 1:
                cue.x = width + offset - progress * travel;
                break;
            case 6:
                cue.x = -cue.width - offset + progress * travel;
                break;
            default:
                cue.x = (width - cue.width) / 2.0F;
        }
        cue.y = cue.type == 4 ? height - (lane + 1) * rowHeight : lane * rowHeight;
        cue.viewWidth = width;
        cue.viewHeight = height;
    }
}
