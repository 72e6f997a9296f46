/*
 * Gathers static helpers and three abstract cue-drawing hooks. The disk image cache is handled as
 * a group: getImageCacheDir and getImageCacheFile map a trimmed key to a SHA-256-named file,
 * touchFile refreshes that file's timestamp, trimCacheDir evicts files in sort order down to a
 * byte cap, and clearImageCache, deleteContents, computeSize and hasAnyFile act on the whole
 * directory. Trimming and clearing are synchronized on the class. emitSpanGroups walks a
 * CueTimeline and passes CueGroup spans to a consumer, calling emitGroupAt once per event. The
 * remaining methods are standalone parsers, ASCII case helpers, overflow-checked arithmetic and
 * view builders.
 */
package app.image;

import collect.ImmutableList;
import collect.ImmutableListBuilder;
import collect.ListBuilders;

import app.account.ui.ViewUpdater;
import app.catalog.Extractor;
import app.core.CodecFormat;
import app.core.CodecUtils;
import app.core.MediaFormatBuilder;
import app.player.LoadingOverlayView;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import primitives.DigitTable;
import primitives.IntArrayView;
import app.text.TextFactory;
import subtitle.CueGroup;
import subtitle.CueTimeline;
import subtitle.SeekRequest;
import app.model.Cue;
import media.CodecInfo;
import media.CodecSelector;
import media.DecoderQueryException;
import media.PerformancePointUtil;
import app.event.Consumer2;
import util.PacketBuffer;
import app.render.DanmakuPaint;
import style.SpanSet;
import ui.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Only the three cue hooks below are abstract; every other member is static and needs no instance.
 */
public abstract class TvUtils {
    /**
     * Rejects strings over 10000 characters before parsing, then rejects any scale whose magnitude
     * reaches 10000. The scale is widened to long first so that Math.abs cannot return a negative
     * result for Integer.MIN_VALUE.
     */
    public static BigDecimal parseBigDecimal(String str) {
        checkNumberLength(str);
        BigDecimal bigDecimal = new BigDecimal(str);
        if (Math.abs((long) bigDecimal.scale()) >= 10000) {
            throw new NumberFormatException("Number has unsupported scale: ".concat(str));
        }
        return bigDecimal;
    }

    /**
     * Reads one transport stream packet at position and returns its 33-bit PCR base for the given
     * pid, or Long.MIN_VALUE + 1 when there is none. The checks run in header order: at least 5
     * bytes left, bit 0x800000 clear, the 13 bits under mask 0x1FFF00 equal to pid, adaptation
     * flag 0x20 set, an adaptation length of at least 7 with 7 bytes remaining, and flag 0x10 in
     * the following byte.
     */
    public static long readPcrTimestamp(PacketBuffer packetBuffer, int position, int pid) {
        packetBuffer.setPosition(position);
        if (packetBuffer.bytesLeft() < 5) {
            return -9223372036854775807L;
        }
        int header = packetBuffer.readInt();
        if ((8388608 & header) != 0) {
            return -9223372036854775807L;
        }
        if (((header & 2096896) >> 8) != pid) {
            return -9223372036854775807L;
        }
        if ((header & 32) == 0 || packetBuffer.readUnsignedByte() < 7 || packetBuffer.bytesLeft() < 7) {
            return -9223372036854775807L;
        }
        if ((packetBuffer.readUnsignedByte() & 16) != 16) {
            return -9223372036854775807L;
        }
        byte[] bytes = new byte[6];
        packetBuffer.readBytes(bytes, 0, 6);
        // Joins four whole bytes and the top bit of the fifth into 33 bits; the rest is read but
        // not used. The & 255L masks stop negative bytes from sign-extending.
        return (bytes[0] & 255L) << 25 | (bytes[1] & 255L) << 17 | (bytes[2] & 255L) << 9 | (bytes[3] & 255L) << 1 | ((bytes[4] & 255L) >> 7);
    }

    /**
     * Returns the same Uri when no CMCD parameter is present. Otherwise it rebuilds the query
     * without that parameter, keeping the other names in iteration order along with each of their
     * repeated values.
     */
    public static Uri stripCmcdQuery(Uri uri) {
        if (uri.getQueryParameter("CMCD") == null) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();
        Iterator it = uri.getQueryParameterNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (!name.equals("CMCD")) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * With a null base, one key returns the map's own entry (possibly null) rather than a copy,
     * several keys merge into a fresh SpanSet, and null or empty keys give null. With a non-null
     * base, the entries are merged into that base in place and the base is returned.
     */
    public static SpanSet mergeByKeys(SpanSet spanSet, String[] keys, Map map) {
        if (spanSet == null) {
            if (keys == null) {
                return null;
            }
            if (keys.length == 1) {
                return (SpanSet) map.get(keys[0]);
            }
            if (keys.length > 1) {
                SpanSet merged = new SpanSet();
                for (String key : keys) {
                    merged.merge((SpanSet) map.get(key));
                }
                return merged;
            }
        } else {
            if (keys != null && keys.length == 1) {
                spanSet.merge((SpanSet) map.get(keys[0]));
                return spanSet;
            }
            if (keys != null && keys.length > 1) {
                for (String key : keys) {
                    spanSet.merge((SpanSet) map.get(key));
                }
            }
        }
        return spanSet;
    }

    /**
     * Saturates instead of wrapping: 3000000000 gives Integer.MAX_VALUE, where a plain cast would
     * give a negative number.
     */
    public static int clampToInt(long value) {
        if (value > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (value < -2147483648L) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Replaces every child of linearLayout with a single entry as tall as the screen. Normally
     * that entry is a message view. When the trimmed text contains the fixed loading marker, it is
     * instead a centered LoadingOverlayView with its own fixed status. A null str counts as empty
     * for this check, and -1 is MATCH_PARENT.
     */
    public static void showStatus(Context context, LinearLayout linearLayout, String str) {
        linearLayout.removeAllViews();
        String trimmed = str == null ? "" : str.trim();
        if (!trimmed.contains("加载中")) {
            linearLayout.addView(createMessageView(context, str), new LinearLayout.LayoutParams(-1, Math.max(0, context.getResources().getDisplayMetrics().heightPixels)));
            return;
        }
        int screenHeight = Math.max(0, context.getResources().getDisplayMetrics().heightPixels);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(0, 0, 0, 0);
        LoadingOverlayView loadingOverlayView = new LoadingOverlayView(context);
        loadingOverlayView.setLoadingStatus("缓冲中");
        // Both the width and the height go through ViewUtils.scaleToScreenWidth; gravity 17 is
        // Gravity.CENTER.
        int overlayWidth = ViewUtils.scaleToScreenWidth(context, 280.0f);
        int overlayHeight = ViewUtils.scaleToScreenWidth(context, 176.0f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlayWidth, overlayHeight);
        layoutParams.gravity = 17;
        frameLayout.addView(loadingOverlayView, layoutParams);
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, screenHeight));
    }

    public static TextView createMessageView(Context context, String str) {
        TextView textView = TextFactory.createTextView(context, str, 23.0f, -4601894, 0);
        ViewUtils.setScaledTextSize(context, textView, 23.0f);
        textView.setGravity(17);
        // Not focusable, so remote-control navigation never stops on a message that offers nothing
        // to act on.
        textView.setFocusable(false);
        return textView;
    }

    /**
     * Returns the non-negative start plus 1,200,000, capped by limit when limit is positive. For
     * example, start -5 with limit 0 gives 1,200,000, and start 100 with limit 500 gives 500.
     */
    public static long computeLeaseDeadline(long start, long limit) {
        long deadline;
        long max = Math.max(0L, start);
        long sum = max + 1200000;
        // saturates to Long.MAX_VALUE when the addition overflows
        if (((max ^ 1200000) < 0) | ((max ^ sum) >= 0)) {
            deadline = sum;
        } else {
            deadline = Long.MAX_VALUE;
            try {
                throw new ArithmeticException();
            } catch (ArithmeticException unused) {
            }
        }
        if (limit <= 0) {
            return deadline;
        }
        return Math.min(deadline, limit);
    }

    /**
     * An IntArrayView is copied directly over its start-to-end range. Any other collection goes
     * through toArray, and each element is narrowed with Number.intValue, so a Long outside the
     * int range wraps.
     */
    public static int[] toIntArray(Collection collection) {
        if (collection instanceof IntArrayView) {
            IntArrayView intArrayView = (IntArrayView) collection;
            return Arrays.copyOfRange(intArrayView.array, intArrayView.start, intArrayView.end);
        }
        Object[] objects = collection.toArray();
        int length = objects.length;
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            Object obj = objects[i];
            // A null element throws NullPointerException here, before the cast.
            obj.getClass();
            values[i] = ((Number) obj).intValue();
        }
        return values;
    }

    /**
     * Passes consumer the CueGroup spans from seekRequest.startTime onward; a start of
     * Long.MIN_VALUE + 1 means from the beginning. If startTime falls inside a span that has cues,
     * that span is split in two. Its tail, from startTime to the next event, is emitted first,
     * then the later events. With outputAll, the earlier events follow, and the head of the split
     * span, from its event time to startTime, comes last.
     */
    public static void emitSpanGroups(CueTimeline cueTimeline, SeekRequest seekRequest, Consumer2 consumer) {
        boolean splitGroup;
        long startTime = seekRequest.startTime;
        int index = startTime == -9223372036854775807L ? 0 : cueTimeline.indexOfTime(startTime);
        if (index == -1) {
            index = cueTimeline.eventCount();
        }
        // Steps back when the previous event sits exactly at startTime, so a start on a boundary
        // emits that event's whole group instead of a split.
        if (index > 0 && cueTimeline.eventTime(index - 1) == startTime) {
            index--;
        }
        if (startTime == -9223372036854775807L || index >= cueTimeline.eventCount()) {
            splitGroup = false;
        } else {
            long nextTime = cueTimeline.eventTime(index);
            List cues = cueTimeline.cuesAt(startTime);
            if (!cues.isEmpty() && startTime < nextTime) {
                consumer.accept(new CueGroup(startTime, nextTime - startTime, cues));
                splitGroup = true;
            } else {
                splitGroup = false;
            }
        }
        for (int i = index; i < cueTimeline.eventCount(); i++) {
            emitGroupAt(cueTimeline, i, consumer);
        }
        if (seekRequest.outputAll) {
            // Undoing the step keeps the loop from emitting the split span whole. Example: events
            // at 0, 10 and 20, with start 15 resolved to index 2 and cues active. First [15,20) is
            // emitted, then event 2. With outputAll, event 0 follows and [10,15) comes last.
            if (splitGroup) {
                index--;
            }
            for (int i = 0; i < index; i++) {
                emitGroupAt(cueTimeline, i, consumer);
            }
            if (splitGroup) {
                consumer.accept(new CueGroup(cueTimeline.eventTime(index), startTime - cueTimeline.eventTime(index), cueTimeline.cuesAt(startTime)));
            }
        }
    }

    /**
     * Emits the span from event i to event i + 1, using the cues active at event i. Nothing is
     * emitted for an empty cue list or a non-positive span. Cues on the final event throw
     * IllegalStateException, because that event has no end time.
     */
    public static void emitGroupAt(CueTimeline cueTimeline, int i, Consumer2 consumer) {
        long time = cueTimeline.eventTime(i);
        List cues = cueTimeline.cuesAt(time);
        if (cues.isEmpty()) {
            return;
        }
        if (i == cueTimeline.eventCount() - 1) {
            throw new IllegalStateException();
        }
        long duration = cueTimeline.eventTime(i + 1) - cueTimeline.eventTime(i);
        if (duration > 0) {
            consumer.accept(new CueGroup(time, duration, cues));
        }
    }

    public abstract void drawCue(Cue cue, Canvas canvas, float left, float top, boolean fromWorker, DanmakuPaint danmakuPaint);

    public abstract void release();

    public abstract void updateTextPaint(Cue cue, TextPaint textPaint);

    /**
     * Scans without allocating until the first uppercase ASCII letter, then copies once and flips
     * bit 0x20 on each uppercase letter from that point, so 'A' (65) becomes 'a' (97). A string
     * with no such letter comes back as the same instance, and non-ASCII characters are left
     * unchanged.
     */
    public static String toLowerAscii(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            if (ch >= 'A' && ch <= 'Z') {
                char[] charArray = str.toCharArray();
                while (i < length) {
                    char c = charArray[i];
                    if (c >= 'A' && c <= 'Z') {
                        charArray[i] = (char) (c ^ ' ');
                    }
                    i++;
                }
                return String.valueOf(charArray);
            }
        }
        return str;
    }

    public static String toUpperAscii(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            if (ch >= 'a' && ch <= 'z') {
                char[] charArray = str.toCharArray();
                while (i < length) {
                    char c = charArray[i];
                    if (c >= 'a' && c <= 'z') {
                        charArray[i] = (char) (c ^ ' ');
                    }
                    i++;
                }
                return String.valueOf(charArray);
            }
        }
        return str;
    }

    public static void touchFile(File file) {
        // Logs only when the path is a regular file and setting its time fails; a missing path or
        // a directory is skipped silently.
        if (!file.isFile() || file.setLastModified(System.currentTimeMillis())) {
            return;
        }
        Log.w("TvImageDiskCache", "Failed to update image cache access time: " + file.getName());
    }

    /**
     * Deletes files in sorted order until their total length is at most 268435456 bytes. The total
     * is summed once up front. A failed delete leaves the total unchanged, and the loop moves on
     * to the next file.
     */
    public static synchronized void trimCacheDir(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles(new RegularFileFilter());
            if (files != null && files.length != 0) {
                // Orders files by the long key from FileModifiedTimeFunction, with Extractor(2)
                // ordering files whose keys are equal.
                Arrays.sort(files, Comparator.comparingLong(new FileModifiedTimeFunction()).thenComparing(new Extractor(2)));
                long size = 0;
                for (File child : files) {
                    size += Math.max(0L, child.length());
                }
                long limit = Math.max(0L, 268435456L);
                for (File child : files) {
                    if (size <= limit) {
                        return;
                    }
                    long childSize = Math.max(0L, child.length());
                    if (child.delete()) {
                        size = Math.max(0L, size - childSize);
                    }
                }
            }
        }
    }

    /**
     * Accepts an optional leading minus followed by characters whose DigitTable.digits value is
     * between 0 and 9; characters at or above 0x80 are rejected. The result is returned only if it
     * fits in an int. A null str throws NullPointerException. Empty input, a lone minus, a
     * non-digit or a long overflow gives null. For example, "-2147483648" gives Integer.MIN_VALUE,
     * while "2147483648" parses as a long but fails the int check and gives null.
     */
    public static Integer parseIntegerOrNull(String str) {
        str.getClass();
        Long parsed = null;
        if (!str.isEmpty()) {
            int start = str.charAt(0) == '-' ? 1 : 0;
            if (start != str.length()) {
                int index = start + 1;
                char first = str.charAt(start);
                byte digit = first < 0x80 ? DigitTable.digits[first] : -1;
                if (digit >= 0 && digit < 10) {
                    // accumulates negatively so that Long.MIN_VALUE can be represented
                    long accum = -digit;
                    long cap = Long.MIN_VALUE / 10;
                    boolean valid = true;
                    while (index < str.length()) {
                        char c = str.charAt(index++);
                        byte next = c < 0x80 ? DigitTable.digits[c] : -1;
                        // The cap check before multiplying and the MIN_VALUE + next check before
                        // subtracting each reject the step that would overflow the negative
                        // accumulator.
                        if (next < 0 || next >= 10 || accum < cap) {
                            valid = false;
                            break;
                        }
                        accum *= 10;
                        if (accum < next + Long.MIN_VALUE) {
                            valid = false;
                            break;
                        }
                        accum -= next;
                    }
                    if (valid) {
                        if (start != 0) {
                            parsed = accum;
                        } else if (accum != Long.MIN_VALUE) {
                            parsed = -accum;
                        }
                    }
                }
            }
        }
        if (parsed != null && parsed.longValue() == parsed.intValue()) {
            return parsed.intValue();
        }
        return null;
    }

    /**
     * Returns a copy of headers, so the caller's map is left unchanged. For https values, Origin
     * is also set, with a single trailing slash removed. A null str throws at startsWith.
     */
    public static LinkedHashMap withReferer(String str, LinkedHashMap headers) {
        LinkedHashMap result = new LinkedHashMap(headers);
        result.put("Referer", str);
        if (str.startsWith("https://")) {
            if (str.endsWith("/")) {
                str = str.substring(0, str.length() - 1);
            }
            result.put("Origin", str);
        }
        return result;
    }

    /**
     * Deletes an existing regular file at target before renaming file onto it. Either failure
     * becomes an IOException naming the file involved.
     */
    public static void replaceFile(File file, File target) throws IOException {
        if (target.isFile() && !target.delete()) {
            throw new IOException("Cannot replace " + target.getName());
        }
        if (!file.renameTo(target)) {
            throw new IOException("Cannot rename " + file.getName());
        }
    }

    public static List asIntList(int... values) {
        if (values.length == 0) {
            return Collections.EMPTY_LIST;
        }
        return new IntArrayView(values, 0, values.length);
    }

    /**
     * Produces two lowercase hex digits per byte: %x formats a negative Byte as its unsigned 8-bit
     * value, so -1 becomes ff.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", Byte.valueOf(bytes[i])));
        }
        return sb.toString();
    }

    public static File getImageCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        return new File(context.getApplicationContext().getCacheDir(), "tv_image_cache");
    }

    /**
     * Names the file with the 64-character hex SHA-256 of the trimmed key plus .img, so keys that
     * differ only in surrounding whitespace share a file. A null context or a null or blank key
     * gives null.
     */
    public static File getImageCacheFile(Context context, String str) {
        if (context == null) {
            return null;
        }
        String trimmed = str == null ? "" : str.trim();
        String fileName = "";
        if (!trimmed.isEmpty()) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(trimmed.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    sb.append(String.format("%02x", Byte.valueOf(b)));
                }
                fileName = sb.toString().concat(".img");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("SHA-256 unavailable", e);
            }
        }
        if (fileName.isEmpty()) {
            return null;
        }
        return new File(getImageCacheDir(context), fileName);
    }

    public static void checkNumberLength(String str) {
        if (str.length() > 10000) {
            // The message quotes only the first 30 characters; substring is in range because the
            // length here exceeds 10000.
            throw new NumberFormatException("Number string too large: " + str.substring(0, 30) + "...");
        }
    }

    /**
     * Adds in long, where two ints cannot overflow, then throws if narrowing changes the value.
     * For example, Integer.MAX_VALUE + 1 is 2147483648 in long and does not survive the cast.
     */
    public static int checkedAdd(int a, int b) {
        long sum = (long) a + b;
        int result = (int) sum;
        if (sum == result) {
            return result;
        }
        throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
    }

    public static int toIntExact(long value) {
        int i = (int) value;
        ViewUtils.checkArgument(i == value, "Out of range: %s", value);
        return i;
    }

    public static synchronized boolean clearImageCache(Context context) {
        return deleteContents(getImageCacheDir(context));
    }

    /**
     * Empties the directory but keeps the directory itself. Every child is attempted even after a
     * failure, and the result is false if any child failed. A null or missing path counts as
     * success.
     */
    public static synchronized boolean deleteContents(File file) {
        boolean success = true;
        if (file != null) {
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (File child : files) {
                        success &= deleteRecursively(child);
                    }
                }
            }
        }
        return success;
    }

    /**
     * An int[] is widened into a new long[]. A long[] is returned as the same array, so writes
     * through the result reach the argument. Anything else, null included, gives null.
     */
    public static long[] toLongArray(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        if (serializable instanceof long[]) {
            return (long[]) serializable;
        }
        return null;
    }

    /**
     * Deletes depth first and stops at the first child that fails, leaving the rest in place. A
     * missing file counts as deleted, and a directory whose listing is null goes straight to its
     * own delete.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Scales a value laid out for a 1920-wide reference to the given width, rounding to the
     * nearest integer: width 1280 with value 30 gives 20. A non-positive width returns the value
     * unchanged.
     */
    public static int scaleToReferenceWidth(int width, int value) {
        if (width <= 0) {
            return value;
        }
        return Math.round((width / 1920.0f) * value);
    }

    /**
     * Sums regular-file lengths recursively, counting negative lengths as zero. A null or missing
     * path, or a directory that cannot be listed, adds 0.
     */
    public static long computeSize(File file) {
        long total = 0;
        if (file != null) {
            if (file.exists()) {
                if (file.isFile()) {
                    return Math.max(0L, file.length());
                }
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (File child : files) {
                        total += computeSize(child);
                    }
                }
            }
        }
        return total;
    }

    /**
     * Ignores case only for ASCII letters. Differing characters are OR-ed with 0x20 and offset by
     * 'a', so letters land in 0 to 25 and anything else fails. For example, 'Q' and 'q' both give
     * 16, while '@' wraps to 65535. A null str throws before the identity check.
     */
    public static boolean equalsIgnoreCaseAscii(String str, String other) {
        int length = str.length();
        if (str == other) {
            return true;
        }
        if (length != other.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            char otherCh = other.charAt(i);
            if (ch != otherCh) {
                char c = (char) ((ch | ' ') - 'a');
                if (c >= 26 || c != ((char) ((otherCh | ' ') - 'a'))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns 0 when no decoder exposes performance points or the decoder query fails. It returns
     * 2 if one of the decisive decoder's points covers PerformancePointUtil.referencePoint(), and
     * 1 otherwise. Decoders for the normalized type are checked before those for the alternative
     * type, and only the first decoder with a non-empty list decides the result.
     */
    public static int getAvcPerformanceLevel(boolean secure) {
        try {
            MediaFormatBuilder mediaFormatBuilder = new MediaFormatBuilder();
            mediaFormatBuilder.mimeType = CodecUtils.normalizeMimeType("video/avc");
            CodecFormat codecFormat = new CodecFormat(mediaFormatBuilder);
            String mimeType = codecFormat.mimeType;
            if (mimeType != null) {
                List decoders = CodecSelector.getDecoderInfos(mimeType, secure, false);
                String alternativeMimeType = CodecSelector.getAlternativeMimeType(codecFormat);
                List alternativeDecoders = alternativeMimeType == null ? ImmutableList.EMPTY : CodecSelector.getDecoderInfos(alternativeMimeType, secure, false);
                ImmutableListBuilder builder = ListBuilders.builder();
                builder.addAll(decoders);
                builder.addAll(alternativeDecoders);
                ImmutableList codecs = builder.build();
                for (int i = 0; i < codecs.size; i++) {
                    MediaCodecInfo mediaCodecInfo = ((CodecInfo) codecs.get(i)).codecInfo;
                    if (mediaCodecInfo != null) {
                        android.media.MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodecInfo.getCapabilitiesForType(((CodecInfo) codecs.get(i)).name).getVideoCapabilities();
                        if (videoCapabilities != null) {
                            List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
                            if (supportedPerformancePoints != null && !supportedPerformancePoints.isEmpty()) {
                                PerformancePointUtil.prepare();
                                MediaCodecInfo.VideoCapabilities.PerformancePoint referencePoint = PerformancePointUtil.referencePoint();
                                for (int j = 0; j < supportedPerformancePoints.size(); j++) {
                                    if (supportedPerformancePoints.get(j).covers(referencePoint)) {
                                        return 2;
                                    }
                                }
                                return 1;
                            }
                        }
                    }
                }
            }
            return 0;
        } catch (DecoderQueryException unused) {
            return 0;
        }
    }

    /**
     * Divides by 1024 at each step and shows one decimal: 1023 gives 1023B and 1536 gives 1.5KB.
     * Negative input shows as 0B. Locale.US keeps the decimal point a dot, and GB is the largest
     * unit.
     */
    public static String formatBytes(long bytes) {
        long max = Math.max(0L, bytes);
        if (max < 1024) {
            return max + "B";
        }
        double kilobytes = max / 1024.0d;
        if (kilobytes < 1024.0d) {
            return String.format(Locale.US, "%.1fKB", Double.valueOf(kilobytes));
        }
        double megabytes = kilobytes / 1024.0d;
        return megabytes < 1024.0d ? String.format(Locale.US, "%.1fMB", Double.valueOf(megabytes)) : String.format(Locale.US, "%.1fGB", Double.valueOf(megabytes / 1024.0d));
    }

    public static int bytesToInt(byte b, byte b1, byte b2, byte b3) {
        // Big-endian, with b as the most significant byte: 0x01, 0x02, 0x03, 0x04 give 0x01020304.
        // Masking with 255 stops negative bytes from sign-extending.
        return ((b1 & 255) << 16) | ((b & 255) << 24) | ((b2 & 255) << 8) | ((b3 & 255) << 0);
    }

    /**
     * Returns true as soon as any regular file is found beneath the path. A tree made only of
     * empty directories gives false.
     */
    public static boolean hasAnyFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return true;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        for (File child : files) {
            if (hasAnyFile(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the lowercased host, or an empty string for null, blank, unparsable or host-less
     * input. URI.create reports bad syntax as IllegalArgumentException, and Locale.ROOT keeps
     * locale-specific case rules out of the result.
     */
    public static String extractHost(String str) {
        String trimmed = str == null ? "" : str.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        try {
            String host = URI.create(trimmed).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException unused) {
            return "";
        }
    }

    /**
     * Searches the half-open range from inclusive to to exclusive; an empty or inverted range
     * gives -1.
     */
    public static int indexOfInRange(int[] values, int target, int from, int to) {
        while (from < to) {
            if (values[from] == target) {
                return from;
            }
            from++;
        }
        return -1;
    }

    /**
     * Fills only %s placeholders, in order, after converting each argument to a string and writing
     * it back into args, so an array passed in directly is changed. A toString that throws is
     * logged and replaced by a marker naming the class and the exception. Surplus arguments go in
     * brackets, and surplus placeholders stay literal: "a %s b" with 1 and 2 gives "a 1 b [2]".
     */
    public static String formatTemplate(String str, Object... args) {
        int placeholder;
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj == null) {
                obj = "null";
            } else {
                try {
                    obj = obj.toString();
                } catch (Exception e) {
                    String description = obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
                    Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for " + description, (Throwable) e);
                    obj = "<" + description + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = obj;
        }
        StringBuilder sb = new StringBuilder((args.length * 16) + str.length());
        int argIndex = 0;
        int templateStart = 0;
        while (argIndex < args.length && (placeholder = str.indexOf("%s", templateStart)) != -1) {
            sb.append(str, templateStart, placeholder);
            sb.append(args[argIndex]);
            argIndex++;
            templateStart = placeholder + 2;
        }
        sb.append(str, templateStart, str.length());
        if (argIndex < args.length) {
            sb.append(" [");
            sb.append(args[argIndex]);
            for (int i = argIndex + 1; i < args.length; i++) {
                sb.append(", ");
                sb.append(args[i]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    public static void startModuleLoad(View view, ResultSupplier danmakuParseResult, LoadErrorListener parseState, Runnable runnable) {
        // Started from the view's own queue: the worker posts its result back to the view, and a post
        // from another thread that meets the view's attach lands in a run queue nothing runs.
        view.post(new Thread(new ViewUpdater(danmakuParseResult, view, parseState, runnable, 1), "sunshine-module-load")::start);
    }
}
