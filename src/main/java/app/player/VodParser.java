/*
 * Static helpers for a video player screen: classifying and enabling control-bar menu labels,
 * formatting times and labels, sizing panels and the video frame, editing a JSON document of saved
 * layout entries by string scanning, and streaming danmaku items out of loosely shaped JSON. The
 * entry helpers form one pipeline: extractEntriesJson finds the document, extractEntriesArray and
 * splitObjects cut out each entry object, and regex helpers read or rewrite single fields, so an
 * edit leaves the rest of each entry's text as it was. Danmaku parsing starts at parseEpisodes,
 * recurses through parseNestedJson and passes candidate arrays to parseItems. All three share one
 * PlaybackTextInfo, whose best-ranked item list becomes the result.
 */
package app.player;

import android.util.Base64;

import app.media.DanmakuSource;
import model.DanmakuItemData;
import app.model.SourceEntry;
import app.image.TvUtils;
import app.layout.ItemStats;
import app.layout.LayoutFactory;
import app.ui.EntryComparator;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VodParser {
    /**
     * Keys that parseNestedJson treats as the item list when their value has code 1. Matching is
     * exact and case-sensitive, and is done against the member's own key, not its dotted path.
     */
    public static final String[] listKeys = new String[]{"data", "list", "items", "dm", "danmu", "danmaku", "danmuku", "rows", "result"};
    /**
     * Keys whose scalar value parseNestedJson reads as a declared item count. The largest
     * non-negative integer found across the whole document is kept in PlaybackTextInfo.width.
     */
    public static final String[] totalKeys = new String[]{"total", "count", "totalCount", "total_count", "all", "num"};
    /**
     * Default control-bar labels, classified by getMenuType. Several match by prefix, so "倍速1.0X"
     * is type 6 and "片头00:00" is type 13. findMenuIndex relies on entries 0 and 1 being the
     * previous and next labels.
     */
    public static final String[] playerMenuItems = new String[]{"上集", "下集", "线路", "刷新", "倍速1.0X", "比例默认", "EXO", "渲染Surface", "硬解", "片头00:00", "片尾00:00", "弹幕开", "弹幕设置"};
    public static final String[] speedLabels = new String[]{"0.5X", "0.75X", "1.0X", "1.25X", "1.5X", "2.0X", "3.0X"};
    public static final String[] aspectLabels = new String[]{"默认", "自定义", "居中裁剪", "适应宽度", "铺满", "16:9", "9:16", "4:3"};
    public static final String[] playerTypes = new String[]{"EXO", "IJK", "系统", "外部播放器"};
    public static final String[] renderViews = new String[]{"TextureView", "SurfaceView"};

    /**
     * Chooses the first item to focus. At or past the last position it prefers the previous label,
     * otherwise the next label, otherwise the first available item in order. With count 5: index 4
     * gives 0 and index 2 gives 1. With count 1 both episode labels are unavailable, so the loop
     * reaches "线路" and returns 2, given the default labels. The result is -1 if nothing is
     * available.
     */
    public static int findMenuIndex(int index, int listIndex) {
        if (listIndex > 1 && index >= listIndex - 1 && isMenuAvailable(index, listIndex, playerMenuItems[0])) {
            return 0;
        }
        if (listIndex > 1 && isMenuAvailable(index, listIndex, playerMenuItems[1])) {
            return 1;
        }
        // The loop iterates a copy of the public array rather than the shared array itself.
        String[] strArr = (String[]) playerMenuItems.clone();
        for (int i3 = 0; i3 < strArr.length; i3++) {
            if (isMenuAvailable(index, listIndex, strArr[i3])) {
                return i3;
            }
        }
        return -1;
    }

    // Walks from the item after "from" in the direction of "step" and returns the first usable menu item.
    public static int findAvailableMenu(String[] items, int from, int step, int index, int count) {
        if (items.length != 0) {
            int direction = step < 0 ? -1 : 1;
            int position;
            // A negative "from" starts at an end instead of stepping from a position: index 0 when
            // moving forward, the last index when moving backward. A step of 0 counts as forward.
            // Example: 13 items, from 3, step -1 checks 2, 1, then 0.
            if (from < 0) {
                position = direction > 0 ? 0 : items.length - 1;
            } else {
                position = from + direction;
            }
            for (; position >= 0 && position < items.length; position += direction) {
                if (isMenuAvailable(index, count, items[position])) {
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * Only types 2 and 3 can be unavailable; every other label is always usable. Type 2 needs
     * seekEventDuration above 1 and listIndex above 0. Type 3 needs seekEventDuration above 1 and
     * listIndex in 0..seekEventDuration-2. Example with 3: listIndex 2 allows previous but not
     * next.
     */
    public static boolean isMenuAvailable(int listIndex, int seekEventDuration, String event) {
        int menuType = getMenuType(event);
        if (menuType == 2) {
            if (seekEventDuration <= 1 || listIndex <= 0) {
                return false;
            }
        } else if (menuType == 3 && (seekEventDuration <= 1 || listIndex < 0 || listIndex >= seekEventDuration - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Classifies a trimmed label by exact text or prefix; null or unmatched text yields 1. Tests
     * run in order and the first match wins. "弹幕设置" fails every type-15 test, because it equals
     * neither danmaku word and starts with none of "弹幕:", "弹幕开" or "弹幕关", so it reaches 16.
     */
    public static int getMenuType(String event) {
        String text = event == null ? "" : event.trim();
        if ("上集".equals(text) || "上一集".equals(text)) {
            return 2;
        }
        if ("下集".equals(text) || "下一集".equals(text)) {
            return 3;
        }
        if ("更换线路/选集".equals(text) || "更换线路".equals(text) || "播放源".equals(text) || "线路".equals(text)) {
            return 4;
        }
        if ("刷新".equals(text) || "重新加载".equals(text) || "重新載入".equals(text)) {
            return 5;
        }
        // The bare startsWith("倍速") test already covers the two tests before it, so any text
        // beginning with those characters is type 6.
        if ("倍速".equals(text) || text.startsWith("倍速:") || text.startsWith("倍速")) {
            return 6;
        }
        if ("画面比例".equals(text) || text.startsWith("画面比例:") || text.startsWith("比例")) {
            return 7;
        }
        if ("播放内核".equals(text) || "EXO".equals(text) || "IJK".equals(text) || "系统".equals(text)) {
            return 8;
        }
        if ("渲染模式".equals(text) || text.startsWith("渲染:") || text.startsWith("渲染")) {
            return 9;
        }
        if ("硬/软解码".equals(text) || "解码".equals(text) || "硬解码".equals(text) || "软解码".equals(text) || "硬解".equals(text) || "软解".equals(text)) {
            return 10;
        }
        if (text.startsWith("音轨")) {
            return 11;
        }
        if (text.startsWith("字幕")) {
            return 12;
        }
        if (text.startsWith("片头")) {
            return 13;
        }
        if (text.startsWith("片尾")) {
            return 14;
        }
        if ("弹幕".equals(text) || text.startsWith("弹幕:") || text.startsWith("弹幕开") || text.startsWith("弹幕关") || "彈幕".equals(text) || text.startsWith("彈幕:")) {
            return 15;
        }
        if ("弹幕设置".equals(text)) {
            return 16;
        }
        return 1;
    }

    /**
     * A kind of exactly 2 selects the end-credits wording; any other value selects the opening
     * wording.
     */
    public static String getSkipHint(int kind) {
        boolean tail = kind == 2;
        return (tail ? "片尾只能定位在最后10分钟内" : "片头只能定位在前10分钟内") +
                "\n" +
                (tail ? "长按可重置关闭片尾" : "长按可重置关闭片头");
    }

    /**
     * The time comes from formatTime with an empty prefix, so 95000 ms shows as "01:35" after the
     * label. Position 2 picks the end-credits label; any other value picks the opening label.
     */
    public static String getSkipDoneText(int position, long durationMs) {
        String prefix = position == 2 ? "已定位片尾 " : "已定位片头 ";
        String timeStr = prefix + formatTime("", durationMs).trim();
        String hint = position == 2 ? "长按可重置关闭片尾" : "长按可重置关闭片头";
        return timeStr + "\n" + hint;
    }

    /**
     * The text must be all ASCII digits after trimming. "07" parses to 7 and passes, while "10"
     * fails. A digit string too long for int fails to parse, so value stays -1 and the result is
     * false.
     */
    public static boolean isSingleDigit(String event) {
        String text = event == null ? "" : event.trim();
        if (!isAllDigits(text)) {
            return false;
        }
        int value = -1;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
        }
        return value >= 0 && value <= 9;
    }

    /**
     * Accepts only '0' to '9': no sign, space, decimal point or non-ASCII digit. Null and empty
     * give false.
     */
    public static boolean isAllDigits(String event) {
        if (event == null || event.isEmpty()) {
            return false;
        }
        for (int i = 0; i < event.length(); i++) {
            char c = event.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    // Accepts "#hex", "0x" hex or a decimal number that fits in 32 unsigned bits.
    public static boolean isValidId(String value) {
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) {
            return false;
        }
        // The "#" form needs 3 to 8 hex digits after the sign (total length 4 to 9), for example
        // "#FFF" or "#80FF0000".
        if (text.charAt(0) == '#' && text.length() >= 4 && text.length() <= 9 && isHexFrom(text, 1)) {
            return true;
        }
        // The "0x" form needs 6 to 8 hex digits (total length 8 to 10), for example "0xFF00FF".
        // The length test runs before charAt(1), so short strings never reach that index.
        if (text.length() >= 8 && text.length() <= 10 && text.charAt(0) == '0' && (text.charAt(1) == 'x' || text.charAt(1) == 'X') && isHexFrom(text, 2)) {
            return true;
        }
        if (!isAllDigits(text)) {
            return false;
        }
        // Digit strings above 4294967295 are rejected: "4294967296" fails the range test. Strings
        // longer than a long can hold fail to parse and are caught.
        try {
            long number = Long.parseLong(text);
            return number >= 0L && number <= 0xFFFFFFFFL;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Every character from playOffset to the end must be a hex digit. An offset at or past the end
     * gives false, so "#" or "0x" with nothing after it is rejected.
     */
    public static boolean isHexFrom(String event, int playOffset) {
        if (playOffset < 0 || playOffset >= event.length()) {
            return false;
        }
        while (playOffset < event.length()) {
            char c = event.charAt(playOffset);
            if (c < '0' || c > '9') {
                if (c < 'a' || c > 'f') {
                    if (c < 'A' || c > 'F') {
                        return false;
                    }
                }
            }
            playOffset++;
        }
        return true;
    }

    /**
     * Sums item and segment counts for indexes 3 through 9, since Math.max(0, 3) is always 3, then
     * clamps to 0..limitSeconds. Example: if scaleToReferenceWidth returns 8 and limitSeconds is
     * 100, items add up to 19 and segments to 48 (index 9 contributes 0), giving 67.
     */
    public static int countTotalEntries(int height, int limitSeconds) {
        int count = 0;
        for (int s = Math.max(0, 3); s < 10; s++) {
            count += (countSegmentItems(height, limitSeconds, s) + countSegments(height, s));
        }
        return Math.max(0, Math.min(limitSeconds, count));
    }

    /**
     * The index is clamped to 0..9. Index 9 has no segment; every other index gets the scaled
     * width of 8.
     */
    public static int countSegments(int height, int segmentEnabled) {
        int segment = Math.max(0, Math.min(segmentEnabled, 9));
        if (segment == 9) {
            return 0;
        }
        return TvUtils.scaleToReferenceWidth(height, 8);
    }

    /**
     * Spreads whatever is left after nine segments across ten buckets, and the first "rem" buckets
     * get one extra. With 8 per segment and 100 seconds: remaining 28, base 2, rem 8, so buckets 0
     * to 7 get 3 and buckets 8 and 9 get 2.
     */
    public static int countSegmentItems(int height, int totalSeconds, int segmentEnabled) {
        int segment = Math.max(0, Math.min(segmentEnabled, 9));
        int segmentCount = TvUtils.scaleToReferenceWidth(height, 8);
        int remaining = Math.max(0, totalSeconds - Math.max(0, 9) * segmentCount);
        int base = remaining / 10;
        int rem = remaining % 10;
        return base + (segment < rem ? 1 : 0);
    }

    // Maps an index (optionally counted from the end) to its position inside a page of 30 items.
    public static int indexInPage(int index, int page, int count, boolean reversed) {
        // When reversed, the index is flipped within count first. Any index outside 0..count-1
        // becomes -1 and the method returns -1.
        if (index >= 0 && index < count) {
            if (reversed) {
                index = count - 1 - index;
            }
        } else {
            index = -1;
        }
        if (index >= 0 && page >= 0) {
            // Example: count 100, index 5, reversed gives 94. Page 3 gives local 4; page 2 gives
            // 34, which is outside the page, so the result is -1.
            int local = index - Math.max(0, page) * 30;
            if (local >= 0 && local < 30) {
                return local;
            }
        }
        return -1;
    }

    /**
     * val is in milliseconds. Hours appear only when non-zero, and minutes wrap at 60. Example:
     * 3725000 gives "01:02:05" and 65000 gives "01:05", each after the prefix str.
     */
    public static String formatTime(String str, long val) {
        // Negative durations clamp to zero after division, so -5000 formats as "00:00".
        long totalS = Math.max(0L, val / 1000L);
        long h = totalS / 3600L;
        long m = totalS % 3600L / 60L;
        long s = totalS % 60L;
        if (h > 0L) {
            return String.format(Locale.CHINA, "%s%02d:%02d:%02d", str, h, m, s);
        }
        return String.format(Locale.CHINA, "%s%02d:%02d", str, m, s);
    }

    /**
     * Returns the first non-null entry whose url is non-empty, or -1 for a null or empty list or
     * when no entry qualifies.
     */
    public static int firstVisibleIndex(List<SourceEntry> argLen) {
        if (argLen == null || argLen.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < argLen.size(); i++) {
            SourceEntry entry = argLen.get(i);
            if (entry != null && !entry.url.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts only entries with a non-empty url that come before params. Example: urls ["a", "",
     * "b"] with params 2 gives 1; params 1 points at an empty url and gives -1.
     */
    public static int visibleIndexOf(int params, List<SourceEntry> argLen) {
        if (argLen == null || params < 0 || params >= argLen.size()) {
            return -1;
        }
        int visible = 0;
        for (int i = 0; i < argLen.size(); i++) {
            SourceEntry entry = argLen.get(i);
            if (entry.url.isEmpty()) {
                continue;
            }
            if (i == params) {
                return visible;
            }
            visible++;
        }
        return -1;
    }

    /**
     * Both arguments are trimmed, so both must be non-null. The supplied name wins unless it is
     * blank or equals the key ignoring case. Otherwise three known keys, compared in lower case,
     * map to fixed labels; any other key becomes "线路 " plus the key, and a blank key becomes
     * "默认线路".
     */
    public static String lineName(String paramName, String paramsVal) {
        String key = paramName.trim();
        String val = paramsVal.trim();
        if (!val.isEmpty() && !val.equalsIgnoreCase(key)) {
            return val;
        }
        String lower = key.toLowerCase(Locale.ROOT);
        if ("xfyun".equals(lower)) {
            return "讯飞云";
        }
        if ("gulu4k".equals(lower)) {
            return "咕噜4K";
        }
        if ("jingbao4k".equals(lower)) {
            return "鲸宝4K";
        }
        return key.isEmpty() ? "默认线路" : ("线路 " + key);
    }

    /**
     * Builds the saved layouts from the entries document. It keeps entries whose deletedAtMs is
     * literally null and that contain a "state" object. Scales are turned into whole percents
     * clamped to 10..200 and offsets are rounded to ints. The list is then sorted with
     * EntryComparator(14). Missing or malformed input gives an empty list.
     */
    public static ArrayList<ArchiveEntry> parseEntries(String jsonLen) {
        ArrayList<ArchiveEntry> list = new ArrayList<ArchiveEntry>();
        String entry = extractEntriesJson(jsonLen);
        if (entry.isEmpty()) {
            return list;
        }
        ArrayList<String> pos = splitObjects(extractEntriesArray(entry));
        for (String bytes : pos) {
            // Entries whose deletedAtMs is a number, or that have no deletedAtMs field at all, are
            // skipped.
            if (!isDeleted(bytes)) {
                continue;
            }
            String key = extractJsonObject(bytes, "state");
            if (key.isEmpty()) {
                continue;
            }
            // A scale of 1.25 becomes 125, 3.0 becomes 300 and is clamped to 200, and a missing
            // value defaults to 1.0, giving 100.
            int i = Math.round((float) parseJsonDouble(key, "widthScale", 1.0) * 100.0f);
            int j = Math.round((float) parseJsonDouble(key, "heightScale", 1.0) * 100.0f);
            int v1 = (int) Math.round(parseJsonDouble(key, "offsetX", 0.0));
            int v2 = (int) Math.round(parseJsonDouble(key, "offsetY", 0.0));
            long id = Math.round(parseJsonDouble(bytes, "updatedAtMs", 0.0));
            list.add(new ArchiveEntry(extractJsonString(bytes, "id"), extractJsonString(bytes, "name"), Math.max(10, Math.min(200, i)), Math.max(10, Math.min(200, j)), v1, v2, id));
        }
        list.sort(new EntryComparator(14));
        return list;
    }

    /**
     * Starting at the first "entries" key, it finds the next '[' (char 91) anywhere after it and
     * tracks bracket depth until that bracket closes. The text between the outer brackets is
     * returned without them. It returns "" if the key or bracket is missing or the array never
     * closes.
     */
    public static String extractEntriesArray(String str) {
        int list = str.indexOf("\"entries\"");
        if (list >= 0) {
            int i = str.indexOf(91, list);
            if (i >= 0) {
                boolean escaped = false;
                boolean inString = false;
                int level = 0;
                for (int j = i; j < str.length(); j++) {
                    char c = str.charAt(j);
                    if (escaped) {
                        escaped = false;
                        continue;
                    }
                    // A backslash escapes only inside a string, and the character after it is
                    // skipped, so \" does not end the string and brackets inside strings are never
                    // counted.
                    if (c == '\\' && inString) {
                        escaped = true;
                        continue;
                    }
                    if (c == '\"') {
                        inString = !inString;
                        continue;
                    }
                    if (inString) {
                        continue;
                    }
                    if (c == '[') {
                        ++level;
                        continue;
                    }
                    if (c == ']' && --level == 0) {
                        return str.substring(i + 1, j);
                    }
                }
            }
        }
        return "";
    }

    /**
     * The result is the first of these that works: the input itself once unquoted, if it already
     * has "entries"; a data_json string field, unquoted, if that has "entries"; a data_json
     * object; or else the whole unquoted input. It is empty only when the input is null, blank or
     * unquotes to blank.
     */
    public static String extractEntriesJson(String jsonLen) {
        String key = jsonLen == null ? "" : jsonLen.trim();
        if (key.isEmpty()) {
            return "";
        }
        // Unquoting lets the whole document arrive as one JSON string literal, such as
        // "{\"entries\":[]}" wrapped in quotes.
        key = unquote(key);
        if (key.contains("\"entries\"")) {
            return key;
        }
        String json = extractJsonString(key, "data_json");
        if (!json.isEmpty()) {
            String value = unquote(json.trim());
            if (value.contains("\"entries\"")) {
                return value;
            }
        }
        String value = extractJsonObject(key, "data_json");
        if (!value.isEmpty()) {
            return value;
        }
        return key;
    }

    /**
     * Finds the first `"start": {` at any nesting depth, then brace-matches from that '{' and
     * returns the balanced object with its braces. Braces inside strings are ignored. It returns
     * "" when the key is absent or the object never closes.
     */
    public static String extractJsonObject(String position, String start) {
        // Pattern.quote makes the key match literally, so keys holding regex symbols are safe to
        // pass.
        Pattern pattern = Pattern.compile("\"" + Pattern.quote(start) + "\"\\s*:\\s*\\{");
        Matcher matcher = pattern.matcher(position);
        if (matcher.find()) {
            int i = matcher.end() - 1;
            boolean escaped = false;
            boolean inString = false;
            int level = 0;
            for (int index = i; index < position.length(); index++) {
                char c = position.charAt(index);
                if (escaped) {
                    escaped = false;
                    continue;
                }
                if (c == '\\' && inString) {
                    escaped = true;
                    continue;
                }
                if (c == '\"') {
                    inString = !inString;
                    continue;
                }
                if (inString) {
                    continue;
                }
                if (c == '{') {
                    ++level;
                    continue;
                }
                if (c == '}' && --level == 0) {
                    return position.substring(i, index + 1);
                }
            }
        }
        return "";
    }

    /**
     * Returns the first string value for the key, decoded by unescapeJson. The capture allows
     * backslash pairs, so `"name":"a\"b"` yields a"b. A number, null or object value gives "".
     */
    public static String extractJsonString(String position, String start) {
        Pattern pattern = Pattern.compile("\"" + Pattern.quote(start) + "\"\\s*:\\s*\"((?:\\\\.|[^\"])*)\"");
        Matcher matcher = pattern.matcher(position);
        return matcher.find() ? unescapeJson(matcher.group(1)) : "";
    }

    /**
     * Only plain decimals are recognised: an optional minus, digits and an optional fraction. An
     * absent key, or a value such as null, returns the caller's default.
     */
    public static double parseJsonDouble(String str, String value, double width) {
        Pattern pattern = Pattern.compile("\"" + Pattern.quote(value) + "\"\\s*:\\s*(-?\\d+(?:\\.\\d+)?)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            try {
                return Double.parseDouble(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return width;
    }

    /**
     * Returns each top-level {...} in order. Nested objects stay inside their parent, and text
     * between objects (commas, spaces, scalars) is dropped. Example: `{"a":{"b":1}},{"c":2}` gives
     * two strings.
     */
    public static ArrayList<String> splitObjects(String str) {
        ArrayList<String> list = new ArrayList<String>();
        boolean escaped = false;
        boolean inString = false;
        int depth = 0;
        int start = -1;
        for (int j = 0; j < str.length(); j++) {
            char c = str.charAt(j);
            if (escaped) {
                escaped = false;
                continue;
            }
            if (c == '\\' && inString) {
                escaped = true;
                continue;
            }
            if (c == '\"') {
                inString = !inString;
                continue;
            }
            if (inString) {
                continue;
            }
            // The start position is recorded only when depth was 0, so an inner '{' does not
            // restart the current object.
            if (c == '{') {
                if (depth == 0) {
                    start = j;
                }
                ++depth;
                continue;
            }
            if (c == '}' && --depth == 0 && start >= 0) {
                list.add(str.substring(start, j + 1));
                start = -1;
            }
        }
        return list;
    }

    // True while the entry's "deletedAtMs" is still null.
    public static boolean isDeleted(String position) {
        // The search covers the whole entry text, so a deletedAtMs null inside a nested object
        // also matches.
        Pattern pattern = Pattern.compile("\"" + Pattern.quote("deletedAtMs") + "\"\\s*:\\s*null");
        return pattern.matcher(position).find();
    }

    /**
     * Rebuilds the document as {"entries":[...]} from the split entries. Any top-level field
     * outside the entries array is not carried over. Each live entry with the given id gets its
     * first name string replaced and its updatedAtMs set to content. argid must be non-null.
     */
    public static String renameEntry(String jsonLen, String argid, String name, long content) {
        String data = extractEntriesJson(jsonLen);
        String key = argid.trim();
        String val = name == null ? "" : name.trim();
        // With nothing to parse, an empty document is returned. With a blank id or name, the
        // extracted document is returned unchanged, which may differ from the input if it was
        // unquoted.
        if (data.isEmpty() || key.isEmpty() || val.isEmpty()) {
            return data.isEmpty() ? "{\"entries\":[]}" : data;
        }
        StringBuilder entries = new StringBuilder("{\"entries\":[");
        ArrayList<String> list = splitObjects(extractEntriesArray(data));
        int count = 0;
        for (String entry : list) {
            String json = entry;
            if (key.equals(extractJsonString(entry, "id")) && isDeleted(entry)) {
                // Quotes, backslashes, newlines, carriage returns and tabs are escaped so the new
                // name forms a valid JSON string literal.
                StringBuilder sb = new StringBuilder(val.length() + 8);
                for (int index = 0; index < val.length(); index++) {
                    char c = val.charAt(index);
                    if (c == '\"' || c == '\\') {
                        sb.append('\\').append(c);
                        continue;
                    }
                    if (c == '\n') {
                        sb.append("\\n");
                        continue;
                    }
                    if (c == '\r') {
                        sb.append("\\r");
                        continue;
                    }
                    if (c == '\t') {
                        sb.append("\\t");
                        continue;
                    }
                    sb.append(c);
                }
                String quoted = sb.toString();
                Pattern pattern = Pattern.compile("\"" + Pattern.quote("name") + "\"\\s*:\\s*\"(?:\\\\.|[^\"])*\"");
                Matcher matcher = pattern.matcher(json);
                if (matcher.find()) {
                    // quoteReplacement keeps '$' and '\' in the name from being read as group
                    // references by replaceFirst. An entry with no name string is left unnamed but
                    // still gets its timestamp updated.
                    json = matcher.replaceFirst(Matcher.quoteReplacement("\"name\":\"" + quoted + "\""));
                }
                json = setLongField(json, "updatedAtMs", content);
            }
            if (count > 0) {
                entries.append(',');
            }
            entries.append(json);
            ++count;
        }
        entries.append("]}");
        return entries.toString();
    }

    /**
     * A soft delete: matching live entries stay in the array, with both updatedAtMs and
     * deletedAtMs set to content. Because deletedAtMs is then no longer null, parseEntries,
     * renameEntry and later deletes all skip them. Empty input and a blank id are handled as in
     * renameEntry.
     */
    public static String deleteEntry(String jsonLen, String argid, long content) {
        String data = extractEntriesJson(jsonLen);
        String key = argid.trim();
        if (data.isEmpty() || key.isEmpty()) {
            return data.isEmpty() ? "{\"entries\":[]}" : data;
        }
        StringBuilder entries = new StringBuilder("{\"entries\":[");
        ArrayList<String> list = splitObjects(extractEntriesArray(data));
        int count = 0;
        for (String entry : list) {
            String json = entry;
            if (key.equals(extractJsonString(entry, "id")) && isDeleted(entry)) {
                json = setLongField(entry, "updatedAtMs", content);
                json = setLongField(json, "deletedAtMs", content);
            }
            if (count > 0) {
                entries.append(',');
            }
            entries.append(json);
            ++count;
        }
        entries.append("]}");
        return entries.toString();
    }

    /**
     * Replaces the first `"field": null` or numeric value with content. If the field is absent, it
     * inserts `,"field":content` before the last '}' (char 125). Example: `{"id":"a"}` with
     * updatedAtMs 5 becomes `{"id":"a","updatedAtMs":5}`.
     */
    public static String setLongField(String key, String field, long content) {
        Pattern pattern = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*(null|-?\\d+(?:\\.\\d+)?)");
        Matcher matcher = pattern.matcher(key);
        if (matcher.find()) {
            return matcher.replaceFirst("\"" + field + "\":" + content);
        }
        // Without any '}', lastIndexOf returns -1 and clamps to 0, so the field text goes at the
        // start.
        int group = Math.max(0, key.lastIndexOf(125));
        return key.substring(0, group) + ",\"" + field + "\":" + content + key.substring(group);
    }

    /**
     * The displayed number is index+1 clamped to 1..10: index -3 shows 1 and index 15 shows 10.
     */
    public static String customName(int index) {
        return LayoutFactory.format("自定义名称 ", Math.max(1, Math.min(10, index + 1)));
    }

    /**
     * The trimmed text is encoded as UTF-8 and then Base64 with flags 11 (URL_SAFE, NO_WRAP and
     * NO_PADDING). The middle part therefore has no '+', '/', '=' or line breaks. Example: "ab"
     * gives "vod.YWI.".
     */
    public static String buildVodPrefix(String i) {
        byte[] bytes = (i == null ? "" : i.trim()).getBytes(StandardCharsets.UTF_8);
        return "vod." + Base64.encodeToString(bytes, 11) + ".";
    }

    /**
     * Uses 23 per UTF-16 char plus 24, with a floor of 62: "倍速" gives 70 and blank text gives 62.
     */
    public static int labelWidth(String text) {
        return Math.max(62, (text == null ? "" : text.trim()).length() * 23 + 24);
    }

    /**
     * The same argument serves as both the scaling basis and the available size. The bar takes the
     * smaller of scaled 1160 and the size minus scaled 120, then loses scaled 48, and is never
     * below 0.
     */
    public static int getBarWidth(int height) {
        int width = Math.min(TvUtils.scaleToReferenceWidth(height, 1160), Math.max(0, height - TvUtils.scaleToReferenceWidth(height, 120)));
        return Math.max(0, width - TvUtils.scaleToReferenceWidth(height, 48));
    }

    /**
     * Tests run in order, so "自定义画面" and "弹幕设置" are checked before the broader "画面" and "弹幕". The
     * second argument is clamped at 0, and values above 4 choose the wider size, for example 420
     * instead of 300 for "倍速".
     */
    public static int getPanelWidth(String line, int screenHight) {
        int index = Math.max(0, screenHight);
        String key = line == null ? "" : line;
        boolean danmakuPanel = key.contains("弹幕设置");
        boolean videoPanel = key.contains("自定义画面");
        if (videoPanel) {
            return 760;
        }
        if (danmakuPanel) {
            return 920;
        }
        if (key.contains("倍速")) {
            return index > 4 ? 420 : 300;
        }
        if (key.contains("画面")) {
            return index > 4 ? 520 : 300;
        }
        if (key.contains("弹幕")) {
            return 620;
        }
        return index > 4 ? 420 : 300;
    }

    /**
     * Follows the same order as getPanelWidth, with "播放内核" added at a fixed 760 whatever the
     * second argument is. Unmatched titles get 760 when the clamped second argument is above 4 and
     * 560 otherwise.
     */
    public static int getPanelHeight(String step, int screenWidth) {
        int index = Math.max(0, screenWidth);
        String key = step == null ? "" : step;
        boolean videoPanel = key.contains("自定义画面");
        boolean danmakuPanel = key.contains("弹幕设置");
        if (videoPanel) {
            return 560;
        }
        if (danmakuPanel) {
            return 860;
        }
        if (key.contains("播放内核")) {
            return 760;
        }
        if (key.contains("倍速")) {
            return index > 4 ? 760 : 520;
        }
        if (key.contains("画面")) {
            return index > 4 ? 860 : 560;
        }
        if (key.contains("弹幕")) {
            return 860;
        }
        return index > 4 ? 760 : 560;
    }

    /**
     * With a scaled 24 as margin, the free space is the smaller of height minus margin and scaled
     * 1680, minus the margin again. The limit is 33 percent of that, capped at scaled 500. If
     * scaling returned its input at height 1080: free 1032, 33 percent is 341, and min(500, 341)
     * gives 341.
     */
    public static int getMaxOffset(int height) {
        int scaledWidth = TvUtils.scaleToReferenceWidth(height, 24);
        int bottomInset = TvUtils.scaleToReferenceWidth(height, 1680);
        int free = Math.min(height - scaledWidth, bottomInset) - scaledWidth;
        int limited = Math.round((float) free * 0.33f);
        return Math.min(TvUtils.scaleToReferenceWidth(height, 500), limited);
    }

    public static boolean isSpecialCode(int code) {
        return code == 21 || code == 22 || code == 89 || code == 90;
    }

    /**
     * num is width over height. The full width (argument "height") is tried first, with itemWidth
     * holding the resulting frame height. If that is taller than "start", the height is clamped
     * and the width rederived. Example: 1920x1080 at 4:3 gives 1440 tall, over 1080, so the frame
     * is 1440x1080 centred at x=240.
     */
    public static ItemStats fitByRatio(float num, int height, int start) {
        int itemWidth = Math.round((float) height / num);
        int _width = height;
        if (itemWidth > start) {
            itemWidth = start;
            _width = Math.round((float) start * num);
        }
        return centerRect(height, start, _width, itemWidth);
    }

    /**
     * Non-positive sizes return the whole view. Mode 3 is custom, 4 fills the width, 5 to 7 use
     * fixed ratios, 1 and 8 cover the view (one axis may overflow and be cropped), 2 uses native
     * size, and any other mode fits inside. Example for mode 1: a 1440x1080 video in a 1920x1080
     * view scales by 1.333 to 1920x1440, at y=-180.
     */
    public static ItemStats computeLayout(int mode, int viewWidth, int viewHeight, int videoWidth, int videoHeight, int scaleX, int scaleY, int offsetX, int offsetY) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return new ItemStats(0, 0, Math.max(0, viewWidth), Math.max(0, viewHeight));
        }
        if (mode == 3) {
            // Custom mode: scale the fitted frame by percentages, then shift it.
            ItemStats fitRect = fitRect(viewWidth, viewHeight, videoWidth, videoHeight);
            int widthScale = Math.max(10, Math.min(200, scaleX));
            int heightScale = Math.max(10, Math.min(200, scaleY));
            // Percent scaling applies to the fitted size, not the video size: a fitted width of
            // 1440 at 125 becomes 1800.
            ItemStats scaled = centerRect(viewWidth, viewHeight, Math.round(fitRect.width * widthScale / 100.0f), Math.round(fitRect.height * heightScale / 100.0f));
            // Offsets are added after centring and are not clamped, so the frame can move past the
            // view edges.
            return new ItemStats(scaled.x + offsetX, scaled.y + offsetY, scaled.width, scaled.height);
        }
        if (mode == 4) {
            // The height follows the video ratio at full view width. A 720x1280 video in a
            // 1920-wide view becomes 3413 tall, with a negative top after centring.
            return centerRect(viewWidth, viewHeight, viewWidth, Math.round((float) videoHeight / videoWidth * viewWidth));
        }
        if (mode == 5) {
            return fitByRatio(1.7777778f, viewWidth, viewHeight);
        }
        if (mode == 6) {
            return fitByRatio(0.5625f, viewWidth, viewHeight);
        }
        if (mode == 7) {
            return fitByRatio(1.3333334f, viewWidth, viewHeight);
        }
        if (mode == 1 || mode == 8) {
            float scaleW = (float) viewWidth / (float) videoWidth;
            float scaleH = (float) viewHeight / (float) videoHeight;
            float scale = Math.max(scaleW, scaleH);
            int width = Math.round((float) videoWidth * scale);
            int height = Math.round((float) videoHeight * scale);
            if (mode == 8 && videoWidth > videoHeight) {
                // Landscape video in mode 8 is anchored to the bottom edge.
                int left = Math.round((viewWidth - width) / 2.0f);
                return new ItemStats(left, viewHeight - height, width, height);
            }
            // Mode 1, and mode 8 for portrait or square video, centres the covering frame so both
            // sides lose the same overflow.
            return centerRect(viewWidth, viewHeight, width, height);
        }
        if (mode == 2) {
            // Each axis is clamped to the view on its own, so the aspect ratio changes when only
            // one side is larger than the view.
            return centerRect(viewWidth, viewHeight, Math.min(videoWidth, viewWidth), Math.min(videoHeight, viewHeight));
        }
        return fitRect(viewWidth, viewHeight, videoWidth, videoHeight);
    }

    /**
     * Scales by the smaller ratio so the whole video fits, then centres it. Example: a 1440x1080
     * video in 1920x1080 keeps scale 1, giving x=240 and y=0. Any non-positive size returns the
     * full area at the origin.
     */
    public static ItemStats fitRect(int height, int i, int argHeight, int lines) {
        if (height <= 0 || i <= 0 || argHeight <= 0 || lines <= 0) {
            return new ItemStats(0, 0, Math.max(0, height), Math.max(0, i));
        }
        float scaleW = (float) height / (float) argHeight;
        float scaleH = (float) i / (float) lines;
        float scale = Math.min(scaleW, scaleH);
        int w = Math.round((float) argHeight * scale);
        int h = Math.round((float) lines * scale);
        int w2 = Math.round(((float) height - (float) w) / 2.0f);
        int h2 = Math.round(((float) i - (float) h) / 2.0f);
        return new ItemStats(0 + w2, 0 + h2, w, h);
    }

    /**
     * Offsets are half the difference, rounded with Math.round, so 1920 minus 1441 gives 240. They
     * are negative when the content is larger than the area.
     */
    public static ItemStats centerRect(int height, int i, int argHeight, int lines) {
        int sizeW = Math.round(((float) height - (float) argHeight) / 2.0f);
        int sizeH = Math.round(((float) i - (float) lines) / 2.0f);
        return new ItemStats(0 + sizeW, 0 + sizeH, argHeight, lines);
    }

    /**
     * Only \n, \r and \t become control characters; any other escaped character is kept without
     * its backslash, so \" gives " and \\ gives \.
     */
    public static String unescapeJson(String str) {
        if (str == null) {
            str = "";
        }
        StringBuilder text = new StringBuilder(str.length());
        boolean found = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (found) {
                if (c != 'n') {
                    if (c != 'r') {
                        if (c != 't') {
                            text.append(c);
                        } else {
                            text.append('\t');
                        }
                    } else {
                        text.append('\r');
                    }
                } else {
                    text.append('\n');
                }
                found = false;
            } else if (c == '\\') {
                found = true;
            } else {
                text.append(c);
            }
        }
        // A lone backslash at the very end is kept as-is.
        if (found) {
            text.append('\\');
        }
        return text.toString();
    }

    /**
     * Strips quotes only when the trimmed text both starts and ends with one; the inside is then
     * unescaped and trimmed again. Other text is returned trimmed.
     */
    public static String unquote(String str) {
        String text = str == null ? "" : str.trim();
        if (text.length() >= 2 && text.charAt(0) == '\"' && text.charAt(text.length() - 1) == '\"') {
            return unescapeJson(text.substring(1, text.length() - 1)).trim();
        }
        return text;
    }

    /**
     * Locale.US keeps lower-casing independent of the device locale.
     */
    public static String normalizeKey(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.US);
    }

    /**
     * First-frame and video-track-ready messages are hidden by returning "". Messages starting
     * with the EXO error or buffering prefixes become fixed labels, and any other message has
     * "EXO" removed.
     */
    public static String cleanStatus(String event) {
        String text = event == null ? "" : event.trim();
        if (text.isEmpty()) {
            return "";
        }
        if (text.contains("首帧") || text.contains("视频轨就绪")) {
            return "";
        }
        if (text.startsWith("EXO播放错误")) {
            return "播放错误";
        }
        if (text.startsWith("EXO缓冲")) {
            return "缓冲中";
        }
        return text.replace("EXO", "").trim();
    }

    /**
     * Example: (5000, 3000) gives 2000, while (3000, 5000) or any non-positive argument gives 0.
     */
    public static long positiveDiff(long startOffset, long endOffset) {
        return (startOffset > 0L && endOffset > 0L && startOffset > endOffset) ? startOffset - endOffset : 0L;
    }

    /**
     * A null source or any exception gives an empty result with count 0. The reported count is the
     * larger of the items kept and the biggest declared total.
     */
    public static DanmakuParseResult parseEpisodes(DanmakuSource param, BufferedReader reader) {
        if (param == null) {
            return new DanmakuParseResult(Collections.emptyList(), 0);
        }
        try {
            I0.a_2 rs = new I0.a_2(reader);
            // lenient mode
            rs.u = 1;
            PlaybackTextInfo TextInfo = new PlaybackTextInfo(param);
            // With code 1 at the top, items are parsed directly only when no target path is set,
            // because a top-level array has no path to match. Code 3 is walked for nested lists,
            // and anything else is skipped.
            int i = rs.r();
            if (i == 1) {
                if (TextInfo.text.isEmpty()) {
                    parseItems(rs, TextInfo, "");
                } else {
                    rs.x();
                }
            } else if (i == 3) {
                parseNestedJson(rs, TextInfo, "");
            } else {
                rs.x();
            }
            List<DanmakuItemData> tags = TextInfo.tags;
            return new DanmakuParseResult(tags, Math.max(tags.size(), TextInfo.width));
        } catch (Exception e) {
            return new DanmakuParseResult(Collections.emptyList(), 0);
        }
    }

    /**
     * Walks object members, building a dotted path such as "data.list". A code-1 value is parsed
     * as items when its path equals the configured target or its key is in listKeys. Code-3 values
     * are walked recursively, and total keys update the declared count. All other values are
     * skipped so the reader stays aligned.
     */
    public static void parseNestedJson(I0.a_2 body, PlaybackTextInfo dir, String url) {
        body.b();
        while (body.h()) {
            int index;
            String key = body.l();
            String path = url.isEmpty() ? key : (url + "." + key);
            int i = body.r();
            if (i == 1) {
                // The target path is compared as a whole, so it must be written exactly, for
                // example "data.list", not just "list".
                boolean listCheck = !dir.text.isEmpty() && dir.text.equals(path);
                boolean listMatch = false;
                if (key != null && !key.isEmpty()) {
                    index = 0;
                    while (index < listKeys.length) {
                        if (listKeys[index].equals(key)) {
                            listMatch = true;
                            break;
                        }
                        ++index;
                    }
                }
                if (listCheck || listMatch) {
                    parseItems(body, dir, path);
                    continue;
                }
            } else if (i == 3) {
                parseNestedJson(body, dir, path);
                continue;
            }
            // A code-1 value that was not parsed as a list also reaches this point. If its key is
            // a total key, readString skips it and the empty result fails to parse.
            if (key != null && !key.isEmpty()) {
                boolean totalMatch = false;
                index = 0;
                while (index < totalKeys.length) {
                    if (totalKeys[index].equals(key)) {
                        String val = readString(body);
                        int value = -1;
                        try {
                            value = Integer.parseInt(val);
                        } catch (NumberFormatException ignored) {
                        }
                        // A non-integer total such as "12.5" leaves value at -1 and is ignored,
                        // but the key still counts as handled.
                        if (value >= 0) {
                            dir.width = Math.max(dir.width, value);
                        }
                        totalMatch = true;
                        break;
                    }
                    ++index;
                }
                if (totalMatch) {
                    continue;
                }
            }
            body.x();
        }
        body.f();
    }

    /**
     * Reads one array into danmaku items, then keeps them only if this array ranks at least as
     * high as the best list so far. Items may be positional arrays or named-field objects.
     * Parallel arrays collect text, color, gradient, time, mode and a raw-time flag, and times are
     * converted to whole seconds at the end.
     */
    @SuppressWarnings("unchecked")
    public static void parseItems(I0.a_2 bd, PlaybackTextInfo stmt, String key) {
        String c = stmt.text;
        DanmakuSource item = stmt.source;
        // Rank 2 goes to the configured target path, or to the top-level array when no target is
        // set; every other list gets rank 1. Example: with target "data.list", a later "items"
        // array ranks 1, below 2, and is skipped unread.
        int length = ((!c.isEmpty() && c.equals(key)) || (c.isEmpty() && key.isEmpty())) ? 2 : 1;
        if (length < stmt.height) {
            bd.x();
            return;
        }
        // Capacity starts at 256 and is grown together for all six arrays further down.
        String[] texts = new String[256];
        String[] colors = new String[256];
        Object[] gradients = new Object[256];
        String[] times = new String[256];
        int[] modes = new int[256];
        boolean[] rawTimes = new boolean[256];
        bd.a();
        double minTime = Double.MAX_VALUE;
        int token = 0;
        int count = 0;
        double maxTime = 0.0;
        boolean hasRawTime = false;
        while (bd.h()) {
            String text = "";
            String color = "";
            String time = "";
            List<String> gradient = Collections.emptyList();
            int mode = 0;
            boolean rawTime = false;
            int type = bd.r();
            if (type == 1) {
                // Array item: values are picked by position.
                bd.a();
                List<String> colorList = Collections.emptyList();
                String configuredText = "";
                String fallbackText = "";
                String fallbackColor = "";
                String fallbackTime = "";
                String configuredColor = "";
                String configuredTime = "";
                int position = 0;
                while (bd.h()) {
                    int valueType = bd.r();
                    // A nested array fills the gradient if none has been taken yet, and it still
                    // uses up a position.
                    if (valueType == 1) {
                        List<String> values = readStringArray(bd);
                        if (colorList.isEmpty() && !values.isEmpty()) {
                            colorList = values;
                        }
                        position++;
                        continue;
                    }
                    // Nested objects are skipped but still advance position, so later indexes keep
                    // their place.
                    if (valueType == 3) {
                        bd.x();
                    } else {
                        String value = readString(bd);
                        // The source fields fromCharCount, maxCharCount and timeIndex give the
                        // configured positions for text, color and time. Positions 0, 2 and 4 also
                        // feed the fallbacks.
                        if (position == item.fromCharCount) {
                            configuredText = value;
                        }
                        if (position == item.maxCharCount) {
                            configuredColor = value;
                        }
                        if (position == item.timeIndex) {
                            configuredTime = value;
                        }
                        if (position == 0) {
                            fallbackTime = value;
                        } else if (position == 2) {
                            fallbackColor = value;
                        } else if (position == 4) {
                            fallbackText = value;
                        }
                    }
                    position++;
                }
                bd.e();
                // [time, ?, color, ?, text, ...] layout
                boolean standardLayout = position > 4 && !fallbackText.isEmpty() && isValidId(fallbackColor) && !fallbackTime.isEmpty();
                // Example: item [12.5, 1, 16777215, 0, "hi"] with configured text at position 1
                // reads "1". That is a single digit, so the text becomes "hi".
                if (standardLayout && !fallbackText.isEmpty() && (configuredText.isEmpty() || isValidId(configuredText) || isSingleDigit(configuredText))) {
                    configuredText = fallbackText;
                }
                if (!configuredText.isEmpty()) {
                    // With && binding tighter than ||, the configured color wins when it is a
                    // valid id and not a single digit, or when the fallback color is not valid.
                    if (isValidId(configuredColor) && !isSingleDigit(configuredColor) || !isValidId(fallbackColor)) {
                        fallbackColor = configuredColor;
                    }
                    // In the standard layout the configured time replaces position 0 only if it is
                    // a finite number above zero; elsewhere the configured time is always used.
                    if (standardLayout) {
                        String timeText = configuredTime.trim();
                        double parsed;
                        if (!timeText.isEmpty()) {
                            try {
                                parsed = Double.parseDouble(timeText);
                            } catch (NumberFormatException e) {
                                parsed = Double.NaN;
                            }
                        } else {
                            parsed = Double.NaN;
                        }
                        if (!Double.isInfinite(parsed) && !Double.isNaN(parsed) && parsed > 0.0) {
                            fallbackTime = configuredTime;
                        }
                    } else {
                        fallbackTime = configuredTime;
                    }
                    text = configuredText.trim();
                    color = fallbackColor.trim();
                    gradient = colorList;
                    time = fallbackTime.trim();
                    // The raw-time flag marks items timed by position, which later decide whether
                    // times are in milliseconds.
                    rawTime = standardLayout;
                }
            } else if (type == 3) {
                // Object item: values are picked by field name.
                bd.b();
                List<String> colorList = Collections.emptyList();
                String messageValue = "";
                String msgValue = "";
                String stimeValue = "";
                String mValue = "";
                String contentValue = "";
                String tValue = "";
                String colorValue = "";
                String textValue = "";
                String colourValue = "";
                String timeValue = "";
                String pValue = "";
                while (bd.h()) {
                    String name = bd.l();
                    // Aliases are gathered first and resolved after the object closes, so field
                    // order in the input does not matter.
                    switch (name) {
                        case "fontColor":
                        case "gradient_colors":
                        case "colors":
                        case "font_color":
                        case "gradientColors":
                        case "gradient":
                        case "colourGradient": {
                            List<String> values = readStringArray(bd);
                            if (colorList.isEmpty() && !values.isEmpty()) {
                                colorList = values;
                            }
                            break;
                        }
                        case "colour":
                            colourValue = readString(bd);
                            break;
                        case "m":
                            mValue = readString(bd);
                            break;
                        case "p":
                            pValue = readString(bd);
                            break;
                        case "t":
                            tValue = readString(bd);
                            break;
                        case "msg":
                            msgValue = readString(bd);
                            break;
                        case "text":
                            textValue = readString(bd);
                            break;
                        case "time":
                            timeValue = readString(bd);
                            break;
                        case "color":
                            colorValue = readString(bd);
                            break;
                        case "stime":
                            stimeValue = readString(bd);
                            break;
                        case "content":
                            contentValue = readString(bd);
                            break;
                        case "message":
                            messageValue = readString(bd);
                            break;
                        default:
                            bd.x();
                            break;
                    }
                }
                bd.f();
                // Text precedence is m, text, content, msg, then message. Color is color then
                // colour, and time is time, stime, then t.
                String body = firstNonEmpty(firstNonEmpty(firstNonEmpty(mValue, textValue), contentValue), firstNonEmpty(msgValue, messageValue));
                if (!body.isEmpty()) {
                    String colorText = firstNonEmpty(colorValue, colourValue);
                    String timeText = firstNonEmpty(firstNonEmpty(timeValue, stimeValue), tValue);
                    // "p" holds "time,mode,color,..."
                    String params = pValue.trim();
                    int first = params.indexOf(44);
                    int second;
                    if (first < 0) {
                        second = -1;
                    } else {
                        second = params.indexOf(44, first + 1);
                    }
                    // This needs a non-empty first field and at least two commas. Example: p
                    // "12.3,5,16777215" supplies time "12.3" and color "16777215" when those are
                    // missing, and mode 5.
                    if (first > 0 && second > first) {
                        if (timeText.isEmpty()) {
                            timeText = params.substring(0, first).trim();
                        }
                        if (colorText.isEmpty()) {
                            int colorStart = second + 1;
                            int colorEnd = params.indexOf(44, colorStart);
                            if (colorEnd < 0) {
                                colorEnd = params.length();
                            }
                            colorText = params.substring(colorStart, colorEnd).trim();
                        }
                        // Unparseable mode text keeps rawMode 1. The mapping is 4 to 1, 5 to 2, 7
                        // to 3, and everything else (including items without p) to 0.
                        String modeText = params.substring(first + 1, second).trim();
                        int rawMode = 1;
                        try {
                            rawMode = Integer.parseInt(modeText);
                        } catch (NumberFormatException ignored) {
                        }
                        if (rawMode == 4) {
                            mode = 1;
                        } else if (rawMode == 5) {
                            mode = 2;
                        } else if (rawMode == 7) {
                            mode = 3;
                        } else {
                            mode = 0;
                        }
                    }
                    text = body.trim();
                    color = colorText.trim();
                    gradient = colorList;
                    time = timeText.trim();
                }
            } else {
                bd.x();
            }
            // token counts every array element, including skipped ones, so lineIndex drops leading
            // elements by raw position. Items with empty text are never stored.
            if (token >= Math.max(0, item.lineIndex) && !text.isEmpty()) {
                int slot = count;
                count++;
                // Growth takes the larger of count and double the length: the 257th item grows
                // capacity to 512.
                if (count > texts.length) {
                    int size = Math.max(count, texts.length << 1);
                    texts = Arrays.copyOf(texts, size);
                    colors = Arrays.copyOf(colors, size);
                    gradients = Arrays.copyOf(gradients, size);
                    times = Arrays.copyOf(times, size);
                    modes = Arrays.copyOf(modes, size);
                    rawTimes = Arrays.copyOf(rawTimes, size);
                }
                texts[slot] = text;
                colors[slot] = color;
                gradients[slot] = gradient;
                times[slot] = time;
                modes[slot] = mode;
                rawTimes[slot] = rawTime;
                // Only raw-time items with positive finite times feed the min and max used for
                // millisecond detection.
                if (rawTime) {
                    double value = Double.NaN;
                    if (!time.isEmpty()) {
                        try {
                            value = Double.parseDouble(time);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    if (!Double.isInfinite(value) && !Double.isNaN(value) && value > 0.0) {
                        maxTime = Math.max(maxTime, value);
                        minTime = Math.min(minTime, value);
                        hasRawTime = true;
                    }
                }
            }
            token++;
        }
        bd.e();
        List<DanmakuItemData> items;
        if (count == 0) {
            items = Collections.emptyList();
        } else {
            // Large positional times are taken as milliseconds.
            boolean inMillis = hasRawTime && (maxTime >= 10000.0 || minTime >= 1000.0);
            ArrayList<DanmakuItemData> arrayList = new ArrayList<>(count);
            for (int k = 0; k < count; k++) {
                List<String> colorList = (List<String>) gradients[k];
                boolean scale = rawTimes[k] && inMillis;
                String timeText = times[k] == null ? "" : times[k].trim();
                int seconds;
                if (!timeText.isEmpty()) {
                    try {
                        double d = Double.parseDouble(timeText);
                        if (!Double.isInfinite(d) && !Double.isNaN(d) && !(d <= 0.0)) {
                            // Because && binds first, any time of 10000 or more is divided by
                            // 1000, and raw-time items in millisecond mode are divided from 1000
                            // up. Example: positional times 1500 and 3000 give 1 s and 3 s, object
                            // time 12000 gives 12 s, and object time 2500 stays 2500 s.
                            if (scale && d >= 1000.0 || d >= 10000.0) {
                                d = d / 1000.0;
                            }
                            // Seconds are floored. Missing, non-positive, infinite or unparseable
                            // times become 0.
                            seconds = Math.max(0, (int) Math.floor(d));
                        } else {
                            seconds = 0;
                        }
                    } catch (NumberFormatException e) {
                        seconds = 0;
                    }
                } else {
                    seconds = 0;
                }
                arrayList.add(new DanmakuItemData(texts[k], colors[k], seconds, colorList, modes[k], null));
            }
            items = arrayList;
        }
        // The >= lets an equal-ranked array replace the previous one, so among several rank-1
        // lists the last one read wins.
        if (length >= stmt.height) {
            stmt.height = length;
            stmt.tags = items;
        }
    }

    /**
     * If the value is not code 1 it is skipped and an empty list returned. Inside, elements with
     * codes 1 or 3 are skipped, and scalar elements that read as blank are dropped.
     */
    public static List<String> readStringArray(I0.a_2 driver) {
        if (driver.r() != 1) {
            driver.x();
            return Collections.emptyList();
        }
        ArrayList<String> d = new ArrayList<String>();
        driver.a();
        while (driver.h()) {
            int t2 = driver.r();
            if (t2 != 1 && t2 != 3) {
                String val = readString(driver);
                if (!val.isEmpty()) {
                    d.add(val);
                }
            } else {
                driver.x();
            }
        }
        driver.e();
        return d;
    }

    /**
     * Code 9 is consumed and gives "", code 8 becomes "true" or "false", codes 6 and 7 give their
     * text, and any other value is skipped. Every result is trimmed.
     */
    public static String readString(I0.a_2 entry) {
        int json = entry.r();
        String flag = "";
        if (json == 9) {
            entry.n();
        } else if (json == 8) {
            flag = entry.k() ? "true" : "false";
        } else if (json == 7 || json == 6) {
            flag = entry.p();
        } else {
            entry.x();
        }
        return flag.trim();
    }

    /**
     * Null counts as blank. The first argument is returned trimmed if it is non-blank; otherwise
     * the second is returned trimmed, or "".
     */
    public static String firstNonEmpty(String str, String time) {
        String text = str == null ? "" : str.trim();
        if (text.isEmpty()) {
            text = time == null ? "" : time.trim();
        }
        return text;
    }
}
