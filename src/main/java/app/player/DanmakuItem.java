/*
 * Holds one danmaku comment together with values derived once at construction: a text-seeded
 * horizontal jitter offset, a parsed single colour and an optional list of two or more colours.
 * The three volatile measurement fields start unset, with width and line height at -1, and are
 * written later by the measuring pass in DanmakuLoadTask2.
 */
package app.player;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.DanmakuItemData;

public final class DanmakuItem {
    public final DanmakuItemData style;
    public final int depth;
    public final long timeMs;
    public final int offsetX;
    public final String text;
    public final int colorValue;
    public final int[] colors;
    public volatile int textSize;
    public volatile float width = -1.0F;
    public volatile float lineHeight = -1.0F;

    public DanmakuItem(DanmakuItemData style, int depth, long timeMs, String text) {
        int[] empty = DanmakuOverlayView.EMPTY_INTS;
        int computedOffset = 0;
        // The offset is deterministic, so equal text always yields the same jitter. The string
        // hash is mixed with two shift-xor-multiply rounds before use.
        if (text != null && !text.isEmpty()) {
            int baseHash = DanmakuOverlayView.hashString(text);
            int h1 = baseHash ^ baseHash >>> 16;
            h1 *= 2146121005;
            int h2 = h1 ^ h1 >>> 15;
            h2 *= -2073254261;
            int hash = h2 ^ h2 >>> 16;
            // Roughly 18% of texts get an offset of 8..22 in either direction
            int rem = Math.floorMod(hash, 100);
            if (rem < 18) {
                int jitterHash = hash ^ 0x9E3779B9;
                int j1 = jitterHash ^ jitterHash >>> 16;
                j1 *= 2146121005;
                int j2 = j1 ^ j1 >>> 15;
                j2 *= -2073254261;
                int mix = j2 ^ j2 >>> 16;
                // floorMod keeps negative hashes in range, so mag is 0..14 and the offset is
                // 8..22, and the low bit of mix picks the sign. For example, mix 37 gives mag 7
                // and offset 15, which is negated to -15 because 37 is odd.
                int mag = Math.floorMod(mix, 15);
                int offset = 8 + mag;
                if ((mix & 1) != 0) {
                    offset = -offset;
                }
                computedOffset = offset;
            }
        }
        int colorValue = style != null ? DanmakuOverlayView.parseColor(style.color) : -1;
        int[] resolvedColors = empty;
        if (style != null) {
            List<String> rawColors = style.colors;
            // A colour list needs at least two raw entries and at least two that survive parsing;
            // otherwise colors stays the shared empty array. Each value is masked to 24-bit RGB.
            if (rawColors != null && rawColors.size() >= 2) {
                int capacity = rawColors.size();
                int[] buffer = new int[capacity];
                int filled = 0;
                for (String raw : rawColors) {
                    int rgb = DanmakuOverlayView.parseColor(raw) & 0xFFFFFF;
                    // White that was not spelled out is a failed parse and is skipped
                    if (rgb != 0xFFFFFF || raw == null || raw.trim().toUpperCase(Locale.ROOT).contains("FFFFFF")) {
                        buffer[filled++] = rgb;
                    }
                }
                if (filled >= 2) {
                    // The buffer is trimmed only when some entries were skipped.
                    int[] cropped = (filled != capacity) ? Arrays.copyOf(buffer, filled) : buffer;
                    resolvedColors = cropped;
                }
            }
        }
        this.style = style;
        // Depth and time are clamped to zero or more, and null text becomes empty.
        this.depth = Math.max(0, depth);
        this.timeMs = Math.max(0L, timeMs);
        this.text = text == null ? "" : text;
        this.offsetX = computedOffset;
        this.colorValue = colorValue;
        this.colors = resolvedColors == null ? DanmakuOverlayView.EMPTY_INTS : resolvedColors;
    }

    /**
     * Takes an already derived offset and colours as given, with no hashing or parsing. A null
     * colour array becomes the shared empty array.
     */
    public DanmakuItem(DanmakuItemData style, int depth, long timeMs, String text, int offsetX, int colorValue, int[] colors) {
        this.style = style;
        this.depth = Math.max(0, depth);
        this.timeMs = Math.max(0L, timeMs);
        this.text = text == null ? "" : text;
        this.offsetX = offsetX;
        this.colorValue = colorValue;
        this.colors = colors == null ? DanmakuOverlayView.EMPTY_INTS : colors;
    }
}
