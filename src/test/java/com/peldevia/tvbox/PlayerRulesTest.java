/*
 * Plain JUnit checks, with no Robolectric runner, of the player's static helpers. TimeFormatter
 * formats and parses times, ColorParser normalises colours, VodParser.computeLayout places the
 * video frame, and VodParser.parseEpisodes reads danmaku JSON. Each case is a fixed input with its
 * expected result. assertFrame joins the four frame values into one string, so a mismatch shows
 * all of them at once.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;

import app.layout.ItemStats;
import app.media.DanmakuSource;
import app.player.ColorParser;
import app.player.DanmakuParseResult;
import app.player.TimeFormatter;
import app.player.VodParser;
import java.io.BufferedReader;
import java.io.StringReader;
import model.DanmakuItemData;
import org.junit.Test;

/** The player screen's time and colour formats, its video frame layout and its danmaku list reading. */
public class PlayerRulesTest {
    @Test
    public void timesShowHoursOnlyFromOneHourAndParseBack() {
        // A negative time shows as zero.
        assertEquals("00:00", TimeFormatter.formatTime(-5));
        // 65_999 ms floors to 65 s, which is 01:05.
        assertEquals("01:05", TimeFormatter.formatTime(65_999));
        // 3_725_000 ms is 1 h 2 min 5 s, so the hour field appears.
        assertEquals("01:02:05", TimeFormatter.formatTime(3_725_000));
        // Surrounding spaces are trimmed, and a one-digit hour is accepted.
        assertEquals(3_725_000L, TimeFormatter.parseTime(" 1:02:05 "));
        assertEquals(65_000L, TimeFormatter.parseTime("1:05"));
        // Four fields, or a non-numeric field, parse to 0.
        assertEquals(0L, TimeFormatter.parseTime("1:2:3:4"));
        assertEquals(0L, TimeFormatter.parseTime("a:05"));
    }

    @Test
    public void coloursNormalizeToSixHexDigitsOrNothing() {
        // 300 is clamped to 255 (FF), 16 becomes 10, and the alpha is dropped.
        assertEquals("#FF0010", ColorParser.normalizeColor("rgba(300, 0, 16, 0.5)"));
        // The leading 80 alpha byte is dropped, and ff0000 is kept in upper case.
        assertEquals("#FF0000", ColorParser.normalizeColor("color(0x80ff0000)"));
        // Each of the three digits is doubled.
        assertEquals("#AABBCC", ColorParser.normalizeColor("#abc"));
        // A bare number is read as decimal: 65280 is 0x00FF00.
        assertEquals("#00FF00", ColorParser.normalizeColor("65280"));
        // Colour names and null both give the empty string.
        assertEquals("", ColorParser.normalizeColor("blue"));
        assertEquals("", ColorParser.normalizeColor(null));
    }

    @Test
    public void theVideoFrameFollowsTheAspectMode() {
        // Default: fits whole and centred; 1 covers the view; 5 is a fixed 16:9 frame.
        assertFrame(240, 0, 1440, 1080, VodParser.computeLayout(0, 1920, 1080, 640, 480, 100, 100, 0, 0));
        // Arguments are mode, view size, video size, width and height percentages, and offsets.
        // Mode 0 fits 640x480 into 1920x1080 by height, giving 1440 wide and centred at x 240.
        assertFrame(0, -180, 1920, 1440, VodParser.computeLayout(1, 1920, 1080, 640, 480, 100, 100, 0, 0));
        // Mode 1 fits by width instead, giving 1440 tall, so y is (1080-1440)/2 = -180.
        assertFrame(0, 60, 1920, 1080, VodParser.computeLayout(5, 1920, 1200, 640, 480, 100, 100, 0, 0));
        // Custom: the percentages are held to 10..200, then the offsets shift the frame.
        assertFrame(888 + 10, 405 - 20, 144, 270, VodParser.computeLayout(3, 1920, 1080, 640, 480, 5, 25, 10, -20));
        // An unknown video size leaves the whole view.
        assertFrame(0, 0, 1920, 1080, VodParser.computeLayout(0, 1920, 1080, 0, 480, 100, 100, 0, 0));
    }

    @Test
    public void danmakuListsAreFoundByKeyAndReadInEitherShape() {
        // The first entry is positional: time, mode, colour and text, where 1500 ms becomes 1 s.
        // The second entry is p/m form. The empty-text entry and the plain string are not kept.
        String json = "{\"code\":0,\"data\":{\"total\":7,\"list\":["
                + "[1500,1,\"16777215\",0,\"hello\"],"
                + "{\"p\":\"12.5,5,#FFFFFF\",\"m\":\"top\"},"
                + "{\"m\":\"\"},\"skipped\"]}}";
        DanmakuParseResult result = VodParser.parseEpisodes(new DanmakuSource(), new BufferedReader(new StringReader(json)));
        assertEquals(2, result.items.size());
        DanmakuItemData first = (DanmakuItemData) result.items.get(0);
        DanmakuItemData second = (DanmakuItemData) result.items.get(1);
        // A positional time of 1000 or more is in milliseconds; fractions are floored.
        assertEquals("hello", first.text);
        assertEquals(1, first.timeSec);
        assertEquals("top", second.text);
        // 12.5 s floors to 12.
        assertEquals(12, second.timeSec);
        // p's mode 5 is a top-fixed comment.
        assertEquals(2, second.type);
        assertEquals(7, result.total);
        // Truncated JSON yields no items.
        assertEquals(0, VodParser.parseEpisodes(new DanmakuSource(), new BufferedReader(new StringReader("{\"list\":[[1,"))).items.size());
    }

    private static void assertFrame(int x, int y, int width, int height, ItemStats frame) {
        assertEquals(x + "," + y + " " + width + "x" + height, frame.x + "," + frame.y + " " + frame.width + "x" + frame.height);
    }
}
