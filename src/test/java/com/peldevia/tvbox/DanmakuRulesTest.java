/*
 * Tests DanmakuOverlayView's static helpers and DanmakuItem directly, with no activity or window
 * started. Each assertion pins a worked input and output, so changing any of these rules means
 * changing its expected number here. The last test also fixes how comments grouped by second
 * become one timed list.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import app.player.DanmakuItem;
import app.player.DanmakuOverlayView;
import app.render.DanmakuConfig;
import app.render.DanmakuItemFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import model.DanmakuItemData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The danmaku overlay's rows, colours and the timeline it builds from loaded comments. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuRulesTest {
    @Test
    public void theRowCountFollowsTheHeightShareAndItsCaps() {
        assertEquals(18, DanmakuOverlayView.computeMaxLines(1080, 36, 80, false));
        // Low shares give fixed rows outside dense mode; the share is held to 10..100.
        assertEquals(2, DanmakuOverlayView.computeMaxLines(1080, 36, 0, false));
        assertEquals(5, DanmakuOverlayView.computeMaxLines(1080, 36, 30, false));
        assertEquals(7, DanmakuOverlayView.computeMaxLines(1080, 36, 30, true));
        // Above 30 percent at least 5 rows stay, where they fit.
        assertEquals(5, DanmakuOverlayView.computeMaxLines(1080, 100, 31, false));
        assertEquals(2, DanmakuOverlayView.computeMaxLines(1080, 100, 31, true));
        assertEquals(23, DanmakuOverlayView.computeMaxLines(1080, 36, 100, true));
        // A first argument smaller than the second still yields one row, not zero.
        assertEquals(1, DanmakuOverlayView.computeMaxLines(20, 36, 100, false));
    }

    @Test
    public void commentColoursAreOpaqueAndUnreadableOnesWhite() {
        // A three-digit form doubles each digit (abc becomes AABBCC), and a given alpha byte is
        // replaced by FF.
        assertEquals(0xFFAABBCC, DanmakuOverlayView.parseColor("#abc"));
        assertEquals(0xFFFF0000, DanmakuOverlayView.parseColor("#80FF0000"));
        // Digits alone are read as decimal: 123456 is 0x01E240, while "ff00ff00", which has
        // letters, is read as hex.
        assertEquals(0xFF01E240, DanmakuOverlayView.parseColor("123456"));
        // Only the low 24 bits of the nine-digit hex value survive, 0x00FF00, made opaque.
        assertEquals(0xFF00FF00, DanmakuOverlayView.parseColor("0x1ff00ff00"));
        assertEquals(0xFF00FF00, DanmakuOverlayView.parseColor("ff00ff00"));
        assertEquals(Color.WHITE, DanmakuOverlayView.parseColor("red"));
    }

    @Test
    public void aGradientKeepsWhiteSpelledInLowerCase() {
        DanmakuItemData data = new DanmakuItemData("hi", "#FFFFFF", 1, Arrays.asList("#ffffff", "#ff0000"), 0, null);
        // The gradient's colours are kept as 24-bit values without an alpha byte, unlike
        // `parseColor`'s results.
        assertArrayEquals(new int[] {0xFFFFFF, 0xFF0000}, new DanmakuItem(data, 0, 1000L, "hi").colors);
    }

    @Test
    public void topCommentsStayFourSecondsWhateverTheSpeed() {
        DanmakuConfig config = new DanmakuConfig();
        config.scrollSpeedFactor = 1.5F;
        config.itemFactory = new DanmakuItemFactory();
        // The factory is set up and attached to the config before `buildDanmaku` reads it.
        config.itemFactory.update(1.0F, 0, config);
        DanmakuItem top = new DanmakuItem(new DanmakuItemData("top", "#FF6060", 5, null, 2, null), 0, 5000L, "top");
        // The 1.5 speed factor leaves this item's duration at 4000 ms.
        assertEquals(4000L, DanmakuOverlayView.buildDanmaku(top, 5000L, config, 22, false, null).duration);
    }

    @Test
    public void commentsOfOneSecondSpreadOverItInOrderAndTwinsStayApart() {
        Map<Integer, List<DanmakuItemData>> index = new LinkedHashMap<>();
        List<DanmakuItemData> third = new ArrayList<>();
        third.add(comment("hi", 3));
        third.add(comment("hi", 3));
        third.add(comment("yo", 3));
        for (int i = 0; i < 60; i++) {
            third.add(comment("more " + i, 3));
        }
        // Second 3 is put before second 1, yet the result starts with second 1's comment, so
        // output is ordered by time, not by map order.
        index.put(3, third);
        index.put(1, Arrays.asList(comment("first", 1)));
        List<DanmakuItem> items = DanmakuOverlayView.buildDanmakuList(index);
        // 60 a second at most.
        assertEquals(61, items.size());
        assertEquals("first", items.get(0).style.text);
        // Steps of 1000/60 ms rounded: 3000 + 16.67 gives 3017, and + 33.33 gives 3033.
        assertEquals(Arrays.asList(1000L, 3000L, 3017L, 3033L), Arrays.asList(items.get(0).timeMs, items.get(1).timeMs, items.get(2).timeMs, items.get(3).timeMs));
        // The two identical "hi" comments differ only in a trailing ":0" and ":1", so they stay
        // two items.
        assertEquals(items.get(1).text.replaceAll(":0$", ":1"), items.get(2).text);
        assertNotEquals(items.get(1).text, items.get(2).text);
        // An empty index gives an empty list, not null.
        assertEquals(List.of(), DanmakuOverlayView.buildDanmakuList(new LinkedHashMap<>()));
    }

    private static DanmakuItemData comment(String text, int second) {
        return new DanmakuItemData(text, "#FFFFFF", second, null, 0, null);
    }
}
