/*
 * Implements Decoder by checking that the input buffer can be read from array index 0 and then
 * handing it to the subclass's decodeBuffer. The static helpers cover TV focus navigation: finding
 * focusable views, and attaching grid, row or column key listeners that share one list of
 * children. Other helpers scale pixels and text to density or screen width and skip header fields
 * in a BitReader stream. The rest run precondition checks with formatted messages and detect the
 * native arch from the ELF header of libc, caching the result in a static field.
 */
package ui;

import com.peldevia.tvbox.R;

import app.layout.LayoutFactory;

import app.media.TimedItems;

import app.layout.ItemStats;

import audio.frame.BitReader;

import app.image.FocusMove;
import app.image.ListFocusKeyListener;
import app.image.GridFocusKeyListener;
import app.image.FocusBoundary;
import app.image.TvUtils;

import app.playback.model.SizedHolder;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.core.DecodeResult;

import app.text.TextFactory;

import util.Assertions;

import datasource.CacheKeyFactory;

import codec.Decoder;

import keys.KeyTagKeys;
import keys.KeyUtils;
import keys.ViewTagFinder;

import app.model.Cue;

import app.input.ActionMapper;

public abstract class ViewUtils implements Decoder{

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract int getImageType(Cue cue);

    /**
     * Requires position 0 and a backing array starting at offset 0, so decodeBuffer can index
     * byteBuffer.array() from 0; otherwise checkArgument fails before decodeBuffer runs.
     */
    public DecodeResult decode(SizedHolder sizedHolder) {
        ByteBuffer byteBuffer = sizedHolder.data;
        Assertions.checkArgument(byteBuffer.position() == 0 && byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0);
        return decodeBuffer(sizedHolder, byteBuffer);
    }

    public abstract DecodeResult decodeBuffer(SizedHolder sizedHolder, ByteBuffer byteBuffer);

    /**
     * Holds the last detected arch number, 1 until detectNativeArch recognises libc's machine
     * code.
     */
    public static int nativeArch = 1;
    public static Method nativeMethod;
    public static boolean archDetected = false;

    /**
     * Multiplies by display density and rounds, but keeps any nonzero dp from rounding to 0. With
     * density 0.75, dp 0.5 gives 0.375, returned as 1 rather than 0, and -0.5 gives -1. Zero or
     * NaN gives 0.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        float result = density * dp;
        if (dp > 0f && result > 0f) {
            return Math.max(1, Math.round(result));
        }
        if (dp < 0f && result < 0f) {
            return Math.min(-1, Math.round(result));
        }
        return 0;
    }

    /**
     * Depth-first pre-order search that returns the first visible focusable view. Visibility is
     * checked only on the view being returned, so a non-focusable hidden parent is still searched.
     * A ScrollView recurses into its first child only and returns that result even when it is
     * null.
     */
    public static View findFocusableView(View root) {
        if (root == null) return null;
        
        // 如果当前 View 本身就可以获得焦点，且可见，则直接返回
        if (root.isFocusable() && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        
        // 如果是滚动容器，尝试找到它的第一个子项
        if (root instanceof android.widget.ScrollView) {
            android.widget.ScrollView sv = (android.widget.ScrollView) root;
            if (sv.getChildCount() > 0) {
                return findFocusableView(sv.getChildAt(0));
            }
        }
        
        // 深度优先搜索
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View result = findFocusableView(vg.getChildAt(i));
                if (result != null) return result;
            }
        }
        
        return null;
    }

    /**
     * Looks at direct children only, in child order; this order becomes the index space of the key
     * listeners set up below.
     */
    public static ArrayList getFocusableChildren(ViewGroup parent) {
        ArrayList focusable = new ArrayList();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // 只有可获取焦点且可见的 View 才算
            if (child.isFocusable() && child.getVisibility() == View.VISIBLE) {
                focusable.add(child);
            }
        }
        return focusable;
    }

    /**
     * Reads the first 20 bytes of the system libc.so and decodes the little-endian 16-bit ELF
     * e_machine field at offset 18. It is synchronized because it writes the shared static
     * nativeArch. An unreadable or short file, an I/O error or an unrecognised code leaves the
     * previous value in place.
     */
    public static synchronized int detectNativeArch() {
        int E_MACHINE_OFFSET = 18;
        byte[] buffer = new byte[E_MACHINE_OFFSET + 2];
        File file = new File(Environment.getRootDirectory(), "lib/libc.so");
        if (!file.canRead()) {
            return nativeArch;
        }

        RandomAccessFile fileR = null;
        try {
            fileR = new RandomAccessFile(file, "r");
            fileR.readFully(buffer);
            // Byte 19 is the high byte, so bytes 0x28 then 0x00 give 0x0028.
            int result = ((buffer[E_MACHINE_OFFSET + 1] & 0xff) << 8)
                    | (buffer[E_MACHINE_OFFSET] & 0xff);
            switch (result) {
                case 0xb7:
                    nativeArch = 5;
                    break;
                case 0x28:
                    nativeArch = 2;
                    break;
                case 0x03:
                    nativeArch = 3;
                    break;
                case 0x08:
                    nativeArch = 4;
                    break;
                default:
                    Log.e("NativeBitmapFactory", "libc.so is unknown arch: " + Integer.toHexString(result));
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileR != null) fileR.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return nativeArch;
    }

    // 非规格化数的尾数左移一位，规格化数补上隐含的最高位
    public static long getMantissaBits(double d) {
        if (!isNormal(d)) {
            throw new IllegalArgumentException("not a normal value");
        }
        // Math.getExponent returns -1023 for zero and subnormals, whose stored fraction has no
        // implicit leading 1. For example, 1.0 has fraction 0 and exponent 0, giving
        // 0x10000000000000 (2^52).
        int i = Math.getExponent(d);
        long raw = Double.doubleToRawLongBits(d);
        long mantissaBits = raw & 0xfffffffffffffL;
        return i == -1023 ? mantissaBits << 1 : mantissaBits | 0x10000000000000L;
    }

    public static boolean isNormal(double number) {
        // Math.getExponent returns 1024 only for NaN and infinities, so this is false just for
        // those; zero and subnormals pass.
        return Math.getExponent(number) <= 1023;
    }

    /**
     * Reads an escape-coded count. First it reads a firstBits field; if that is all ones, a
     * secondBits field is added, and if that is all ones too, a thirdBits field is added. With
     * widths 5, 8, 16: 7 gives 7; 31 then 3 gives 34; 31, 255 and 10 give 296. Returns -1 as soon
     * as the reader has fewer bits than the next field needs.
     */
    public static int readBoundedCode(BitReader reader, int firstBits, int secondBits, int thirdBits) {
        // Each width must be at most 31, so that 1 << bits stays a positive int.
        Assertions.checkArgument(Math.max(Math.max(firstBits, secondBits), thirdBits) <= 31);
        int firstMax = (1 << firstBits) - 1;
        int secondMax = (1 << secondBits) - 1;
        TvUtils.checkedAdd(TvUtils.checkedAdd(firstMax, secondMax), 1 << thirdBits);
        if (reader.bitsLeft() >= firstBits) {
            int n = reader.readBits(firstBits);
            if (n == firstMax) {
                if (reader.bitsLeft() < secondBits) {
                    return -1;
                }
                int n2 = reader.readBits(secondBits);
                n += n2;
                if (n2 == secondMax) {
                    if (reader.bitsLeft() < thirdBits) {
                        return -1;
                    }
                    n += reader.readBits(thirdBits);
                }
            }
            return n;
        }
        return -1;
    }

    /**
     * Prefers a view tagged "first_content_focus". If none exists or it refuses focus, the
     * depth-first search picks a view, and the result is whether that view accepted focus.
     */
    public static boolean requestFirstFocus(View root) {
        if (root == null) return false;
        
        // 方法 1: 寻找标记为 "first_content_focus" 的 View
        View targetView = root.findViewWithTag("first_content_focus");
        if (targetView != null && targetView.requestFocus()) {
            return true;
        }
        
        // 方法 2: 深度优先寻找第一个可获得焦点的 View
        View focusable = findFocusableView(root);
        if (focusable != null) {
            return focusable.requestFocus();
        }
        
        return false;
    }

    public static void setScaledTextSize(Context context, TextView textView, float designDp) {
        int finalSize = scaleToScreenWidth(context, designDp);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the width-scaled size is applied as raw pixels,
        // not as sp.
        textView.setTextSize(0, finalSize);
    }

    /**
     * Skips 3 then 8 bits and reads two flags, then skips 5 bits if the first flag is set and 6 if
     * the second is. Both flags precede both optional fields in the stream.
     */
    public static void skipHeaderFlags(BitReader reader) {
        reader.skipBits(3);
        reader.skipBits(8);
        boolean z1 = reader.readBit();
        boolean z2 = reader.readBit();
        if (z1) {
            reader.skipBits(5);
        }
        if (z2) {
            reader.skipBits(6);
        }
    }

    /**
     * The first 2 bits choose the layout. Mode 0 has 6 more bits. Modes 1 to 3 read a count with
     * readBoundedCode(5, 8, 16) plus 1, where a short read gives -1 and so a count of 0. Mode 1
     * then skips 7 bits per entry, mode 2 walks variable-size entries, and mode 3 stops after the
     * count.
     */
    public static void skipFrameHeader(BitReader reader) {
        int mode = reader.readBits(2);
        if (mode == 0) {
            reader.skipBits(6);
            return;
        }
        int count = readBoundedCode(reader, 5, 8, 16) + 1;
        if (mode == 1) {
            reader.skipBits(count * 7);
            return;
        }
        if (mode != 2) {
            return;
        }
        // One flag sets the field widths for all entries: high precision uses 7-bit offsets and
        // 8-bit angles at scale 1, otherwise 5-bit and 6-bit fields at scale 5.
        boolean highPrecision = reader.readBit();
        int scale = highPrecision ? 1 : 5;
        int offsetBits = highPrecision ? 7 : 5;
        int angleBits = highPrecision ? 8 : 6;
        // An entry starting with a set bit is 7 more bits and keeps angle 0. Otherwise it holds a
        // 2-bit type, an offset only for type 3 (followed by one bit if nonzero), the scaled
        // angle, an extra bit unless the angle is 0 or 180, and one final bit.
        for (int i = 0; i < count; i++) {
            int angle = 0;
            if (reader.readBit()) {
                reader.skipBits(7);
            } else {
                int type = reader.readBits(2);
                if (type == 3 && scale * reader.readBits(offsetBits) != 0) {
                    reader.skipBit();
                }
                int value = scale * reader.readBits(angleBits);
                if (value != 0 && value != 180) {
                    reader.skipBit();
                }
                reader.skipBit();
                angle = value;
            }
            // For angles other than 0 and 180, a further set bit makes the next entry count as
            // done without reading it, so the loop can read fewer than count entries.
            if (angle != 0 && angle != 180) {
                if (reader.readBit()) {
                    i++;
                }
            }
        }
    }

    /**
     * Compares case-insensitively against Build.CPU_ABI, then reads Build.CPU_ABI2 by reflection.
     * A reflection failure, a non-String value or an empty value yields false.
     */
    public static boolean hasCpuAbi(String abi) {
        String cpuAbi = Build.CPU_ABI;
        if (!TextUtils.isEmpty(cpuAbi) && cpuAbi.equalsIgnoreCase(abi)) {
            return true;
        }
        // 兼容旧版可能存在的双 ABI 检查
        try {
            Field cpuAbi2Field = Build.class.getDeclaredField("CPU_ABI2");
            if (cpuAbi2Field != null) {
                Object value = cpuAbi2Field.get(null);
                String cpuAbi2 = value instanceof String ? (String) value : null;
                return !TextUtils.isEmpty(cpuAbi2) && cpuAbi2.equalsIgnoreCase(abi);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * With always false, only types 1, 2 and 4 pass.
     */
    public static boolean isSupportedType(int type, boolean always) {
        return always || type == 4 || type == 1 || type == 2;
    }

    /**
     * Rounds the design value to an int first (30.6 becomes 31), then TvUtils scales it against
     * the current display width in pixels.
     */
    public static int scaleToScreenWidth(Context context, float designVal) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return TvUtils.scaleToReferenceWidth(screenWidth, Math.round(designVal));
    }

    /**
     * Builds a non-focusable ScrollView that passes focus to its descendants. Its only child is a
     * LayoutFactory container that fills the width and wraps its height. A title row 44dp high is
     * added only when the title is non-empty.
     */
    public static ScrollView createScrollWithTitle(Context context, String title) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.setFocusable(false);
        scrollView.setPadding(0, dpToPx(context, 4f), 0, dpToPx(context, 24f));
        
        ViewGroup container = LayoutFactory.createContainer(context, 1, 3);
        scrollView.addView(container, new FrameLayout.LayoutParams(-1, -2));
        
        if (!title.isEmpty()) {
            TextView titleView = TextFactory.createTextView(context, title, 30f, -1, 1);
            titleView.setIncludeFontPadding(false);
            container.addView(titleView, new LinearLayout.LayoutParams(-1, dpToPx(context, 44f)));
        }
        return scrollView;
    }

    /**
     * When the move has a target index, that child in the shared list takes focus and the key is
     * consumed. Otherwise the boundary ordinal picks the edge: 0 is bottom, 2 is top, 3 is right,
     * and anything else, including 1, is left. The key is consumed only if that boundary exists
     * and reports isAtEdge.
     */
    public static boolean handleKeyNavigation(ArrayList focusableChildren, FocusMove move, FocusBoundary topBoundary, FocusBoundary rightBoundary, FocusBoundary bottomBoundary, FocusBoundary leftBoundary) {
        if (move.hasTarget())  {
            ((View) focusableChildren.get(move.targetIndex)).requestFocus();
            return true;
        }

        int boundary = ActionMapper.ordinal(move.boundary);
        // 返回 true 表示事件已消耗，View 不会再尝试寻找原生的下一个焦点组件
        if(boundary != 0){
            if(boundary != 2){
                if(boundary != 3){
                    return leftBoundary != null && leftBoundary.isAtEdge();
                }else{
                    return rightBoundary != null && rightBoundary.isAtEdge();
                }
            }
            return topBoundary != null && topBoundary.isAtEdge();
        }else{
            return bottomBoundary != null && bottomBoundary.isAtEdge();
        }
    }

    /**
     * Builds the out-of-range message for a position check. A negative index is reported first;
     * then a negative size throws instead of returning; otherwise the text says the index exceeds
     * the size.
     */
    public static String indexMessage(int index, int size, String desc) {
        if(index < 0)
            return TvUtils.formatTemplate("%s (%s) must not be negative", desc, index);
        else if(size < 0)
            throw new IllegalArgumentException(LayoutFactory.concat("negative size: ", size));
        else
            return TvUtils.formatTemplate("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    /**
     * Columns below 1 are clamped to 1. Each focusable child gets a listener holding its index in
     * one shared list. The list is a snapshot, so children added later get no listener and are not
     * in it.
     */
    public static void setGridKeyListener(GridLayout gridLayout, int columns, FocusBoundary topBoundary, FocusBoundary rightBoundary, FocusBoundary bottomBoundary, FocusBoundary leftBoundary) {
        int cols = Math.max(1, columns);
        ArrayList focusableChildren = getFocusableChildren(gridLayout);
        
        for (int i = 0; i < focusableChildren.size(); i++) {
            View childView = (View) focusableChildren.get(i);
            
            childView.setOnKeyListener(new GridFocusKeyListener(i, cols, topBoundary, rightBoundary, bottomBoundary, leftBoundary, focusableChildren));
        }
    }

    /**
     * Same wiring as the grid version, with orientation 0 for a horizontal row.
     */
    public static void setRowKeyListener(LinearLayout layout, FocusBoundary topBoundary, FocusBoundary rightBoundary, FocusBoundary bottomBoundary, FocusBoundary leftBoundary) {
        ArrayList focusableChildren = getFocusableChildren(layout);
        
        for (int i = 0; i < focusableChildren.size(); i++) {
            View childView = (View) focusableChildren.get(i);
            
            childView.setOnKeyListener(new ListFocusKeyListener(i, 0, topBoundary, rightBoundary, bottomBoundary, leftBoundary, focusableChildren));
        }
    }

    /**
     * Orientation 1 marks a vertical column; otherwise identical to setRowKeyListener.
     */
    public static void setColumnKeyListener(LinearLayout layout, FocusBoundary topBoundary, FocusBoundary rightBoundary, FocusBoundary bottomBoundary, FocusBoundary leftBoundary) {
        ArrayList focusableChildren = getFocusableChildren(layout);
        for (int i = 0; i < focusableChildren.size(); i++) {
            View childView = (View) focusableChildren.get(i);
            
            childView.setOnKeyListener(new ListFocusKeyListener(i, 1, topBoundary, rightBoundary, bottomBoundary, leftBoundary, focusableChildren));
        }
    }

    /**
     * The template is formatted only on failure, so a passing check costs no string work.
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate, long p1) {
        if (!expression) {
            String msg = TvUtils.formatTemplate(errorMessageTemplate, p1);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * The valid range is 0 to size-1. A negative index is reported before a negative size, and
     * only the negative-size case throws IllegalArgumentException instead of
     * IndexOutOfBoundsException.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            String msg;
            if (index < 0) {
                msg = TvUtils.formatTemplate("%s (%s) must not be negative", "index", index);
            }
            else if (size < 0) {
                msg = LayoutFactory.concat("negative size: ", size);
                throw new IllegalArgumentException(msg);
            }
            else {
                msg = TvUtils.formatTemplate("%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(msg);
        }
    }

    public static void checkNonNegative(String error, long x) {
        if (x < 0) {
            throw new IllegalArgumentException(error + " (" + x + ") must be >= 0");
        }
    }

    /**
     * Unlike checkElementIndex, this accepts index == size, as an insertion point would need.
     */
    public static void checkIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(indexMessage(index, size, "index"));
        }
    }

    /**
     * Valid when 0 <= start <= end <= listSize. The message blames start if it lies outside
     * 0..listSize, else end if outside, else their order. For example, (3, 1, 5) reports end 1
     * less than start 3.
     */
    public static void checkRangeIndices(int start, int end, int listSize) {
        String msg;
        if (start < 0 || end < start || end > listSize) {
            if (start >= 0 && start <= listSize) {
                if (end >= 0 && end <= listSize) {
                    msg  = TvUtils.formatTemplate("end index (%s) must not be less than start index (%s)", end, start);
                }else {
                    msg = indexMessage(end, listSize, "end index");
                }
            }else {
                msg = indexMessage(start, listSize, "start index");
            }
            throw new IndexOutOfBoundsException(msg);
        }
    }

    /**
     * Accepts 0 to 255 only, since value >> 8 must be 0: 255 becomes (byte) -1, while 256 and -1
     * fail.
     */
    public static byte toByte(long value) {
        checkArgument(value >> 8 == 0L, "out of range: %s", value);
        return (byte) value;
    }

    /**
     * Skips null and swallows any IOException from close.
     */
    public static void closeQuietly(CacheKeyFactory closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Unlike findFocusableView, a hidden view cuts off its whole subtree. Every visible focusable
     * view at any depth is appended in pre-order, parents before children.
     */
    public static void collectFocusable(View rootView, ArrayList resultList) {
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) return;
        if (rootView.isFocusable()) {
            resultList.add(rootView);
        }
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                collectFocusable(vg.getChildAt(i), resultList);
            }
        }
    }

    /**
     * Samples elapsedRealtime once, so every item is judged against the same instant; only the
     * excluded count depends on the items.
     */
    public static ItemStats createStats(TimedItems timedItems) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int length = timedItems.length();
        int counter = 0;
        for (int i = 0; i < length; i++) {
            if (timedItems.isExcluded(i, elapsedRealtime)) {
                counter++;
            }
        }

        return new ItemStats(1, 0, length, counter);
    }

    /**
     * From API 28 on, returns false at once. Below it, a ViewTagFinder stored on the view under
     * R.id.key_tag_finder weakly remembers the last event, so the same KeyEvent object is handled
     * once. For a key-up (action 1), the entry for that key code is looked up and removed from the
     * SparseArray; for other actions it is only read. Returns true when an entry exists.
     */
    public static boolean dispatchKeyEvent(View view, KeyEvent keyEvent) {
        int i1 = KeyTagKeys.value;
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }

        ArrayList pending = ViewTagFinder.pending_modifiers;
        ViewTagFinder clue = (ViewTagFinder) view.getTag(R.id.key_tag_finder);
        if (clue == null) {
            clue = new ViewTagFinder();
            clue.parents = null;
            clue.tags = null;
            clue.tagRef = null;
            view.setTag(R.id.key_tag_finder, clue);
        }

        Reference tagRef = clue.tagRef;
        // Compares by identity, so a second dispatch of the same event object falls through to
        // false.
        if (tagRef == null || tagRef.get() != keyEvent) {
            clue.tagRef = new WeakReference<>(keyEvent);
            if (clue.tags == null) {
                clue.tags = new SparseArray<>();
            }

            SparseArray tags = clue.tags;

            WeakReference tagRefx = null;
            if (keyEvent.getAction() == 1) {
                i1 = tags.indexOfKey(keyEvent.getKeyCode());
                if (i1 >= 0) {
                    tagRefx = (WeakReference) tags.valueAt(i1);
                    tags.removeAt(i1);
                }
            }

            if (tagRefx == null) {
                tagRefx = (WeakReference) tags.get(keyEvent.getKeyCode());
            }

            if (tagRefx != null) {
                View target = (View) tagRefx.get();
                if (target != null && KeyUtils.isActive(target)) {
                    ArrayList pendingKeys = (ArrayList) target.getTag(R.id.pending_keys);
                    if (pendingKeys != null) {
                        for (int i = pendingKeys.size() - 1; i >= 0; i--) {
                            pendingKeys.get(i);
                            throw new ClassCastException();
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only display 0 and returns true only when that display is HDR and lists HDR type 1
     * among its supported types; a missing DisplayManager or display gives false.
     */
    public static boolean isHdrSupported(Context context) {
        boolean hdrSupported = false;

        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(0) : null;

        if (display != null && display.isHdr()) {
            Display.HdrCapabilities hdrCaps = display.getHdrCapabilities();
            int[] supportedTypes = hdrCaps.getSupportedHdrTypes();

            for (int type : supportedTypes) {
                if (type == 1) {
                    hdrSupported = true;
                    break;
                }
            }
        }

        return hdrSupported;
    }
}
