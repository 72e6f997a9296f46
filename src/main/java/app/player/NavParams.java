package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The text cache of a DanmakuRenderer: measured text widths by text and size. Emptied when the
 * typeface or text scale changes, since those widths no longer hold.
 */
public final class NavParams {
    public final Map<String, Float> widths = new HashMap<>();

    public final synchronized Float get(String text, float size) {
        return widths.get(size + "|" + text);
    }

    public final synchronized void put(String text, float size, float width) {
        widths.put(size + "|" + text, width);
    }

    public final synchronized void clearCache() {
        widths.clear();
    }
}
