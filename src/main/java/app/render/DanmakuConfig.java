package app.render;

import android.graphics.Typeface;
import app.catalog.EntryCollector;
import app.catalog.PlayerBridge;
import app.danmaku.DanmakuRenderer;
import app.player.DanmakuOverlayView;
import danmaku.RenderPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import media.sample.SampleCounters;

/**
 * The danmaku settings one overlay draws with. Cue types: 1 scrolls right to left, 6 left to
 * right, 5 stays at the top, 4 at the bottom, 7 is special; filterTypes lists the hidden ones.
 */
public final class DanmakuConfig {
    public Typeface typeface;
    public int alpha = 255;
    public float textScale = 1.0F;
    public int margin;
    public boolean topVisible = true;
    public boolean bottomVisible = true;
    public boolean leftToRightVisible = true;
    public boolean rightToLeftVisible = true;
    public boolean specialVisible = true;
    public boolean allowOverlap;
    public boolean trackVisibility;
    public boolean filtersConfigured;
    public List<Integer> filterTypes;
    public Map<Integer, Integer> maxLines = Collections.emptyMap();
    // Read and written by reflection (DanmakuOverlayView.SCROLL_SPEED_FIELD), so it stays a plain
    // non-final field under this name.
    public float scrollSpeedFactor = 1.0F;
    public int drawMode;
    public DanmakuRenderer renderer;
    public SampleCounters counters;
    public EntryCollector filters;
    public DanmakuItemFactory itemFactory;
    public RenderPolicy policy;
    public PlayerBridge callback;

    /**
     * Tells the overlay that a setting changed: one that is playing redraws at once, others pick
     * the change up when they start.
     */
    public final void notifyConfigChanged(int tag, Object... values) {
        PlayerBridge callback = this.callback;
        if (callback != null && callback.target instanceof DanmakuOverlayView && callback.isReadyToPlay()) {
            ((DanmakuOverlayView) callback.target).scheduleInvalidate();
        }
    }

    public final void setTopVisible(boolean visible) {
        topVisible = visible;
        setTypeVisible(5, visible);
    }

    public final void setBottomVisible(boolean visible) {
        bottomVisible = visible;
        setTypeVisible(4, visible);
    }

    public final void setScrollVisible(boolean visible) {
        rightToLeftVisible = visible;
        setTypeVisible(1, visible);
    }

    public final void setReverseVisible(boolean visible) {
        leftToRightVisible = visible;
        setTypeVisible(6, visible);
    }

    public final void setSpecialVisible(boolean visible) {
        specialVisible = visible;
        setTypeVisible(7, visible);
    }

    private void setTypeVisible(int type, boolean visible) {
        List<Integer> hidden = filterTypes;
        if (hidden == null) {
            hidden = new ArrayList<>();
            filterTypes = hidden;
        }
        Integer key = type;
        boolean changed = visible ? hidden.remove(key) : !hidden.contains(key) && hidden.add(key);
        if (changed) {
            if (counters != null) {
                counters.updateFilterFlag();
            }
            notifyConfigChanged(type, visible);
        }
    }

    public final void setAllowOverlap(boolean allow) {
        if (allowOverlap != allow) {
            allowOverlap = allow;
            if (counters != null) {
                counters.updateVisibleFlag();
            }
            notifyConfigChanged(20, allow);
        }
    }

    public final void setTrackVisibility(boolean track) {
        if (trackVisibility != track) {
            trackVisibility = track;
            notifyConfigChanged(22, track);
        }
    }

    /** Lines allowed per cue type; a type without an entry has no limit. */
    public final void setMaxLines(Map<Integer, Integer> lines) {
        maxLines = lines == null ? Collections.<Integer, Integer>emptyMap() : lines;
        if (counters != null) {
            counters.updateVisibleFlag();
        }
        notifyConfigChanged(18, maxLines);
    }

    /** Registers a filter's data under its tag, in the secondary set when secondary is set. */
    public final void addFilter(String tag, Map data, boolean secondary) {
        EntryCollector collector = filters;
        if (collector == null || tag == null) {
            return;
        }
        SortedMap<String, Object> target = (SortedMap<String, Object>) (secondary ? collector.secondaryFilters : collector.filters);
        if (target != null) {
            target.put(tag, data);
        }
    }
}
