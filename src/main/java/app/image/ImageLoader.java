/*
 * Loads remote images into ImageViews. display cleans a raw string into an http(s) URL and derives
 * a cache key from the image kind and size. A hit in the shared bitmap cache is shown at once;
 * otherwise one ImageLoadTask per key runs on a fixed five-thread pool, and later views asking for
 * the same key join that key's pending list. Views are tied to their request through tags: the
 * plain tag holds the key the view currently wants, and keyed tags hold deferred load arguments
 * and the listeners registered by watchPreDraw and watchScroll. All pending-list access is
 * synchronized on the pendingRequests map.
 */
package app.image;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.ui.MediaHelper;
import media.CacheCleanupTask;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ImageLoader {
    /**
     * Five core and five maximum threads over a 96-slot bounded queue; once every thread is busy
     * and the queue is full, execute throws RejectedExecutionException, which display catches.
     */
    public static final ThreadPoolExecutor executor;
    /**
     * Volatile so a provider assigned on one thread is seen by other threads without locking.
     */
    public static volatile HeaderProvider headerProvider;
    /**
     * Maps a cache key to the CallbackTarget list waiting on it; the first request for a key
     * creates the list and starts the task, later ones only append, and takePendingRequests
     * removes the whole list so each waiter is served once.
     */
    public static final HashMap pendingRequests;
    public static final BitmapCache bitmapCache;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                5, 5, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(96));
        executor = threadPoolExecutor;
        headerProvider = new MediaHelper(16);
        pendingRequests = new HashMap();
        bitmapCache = new BitmapCache(33554432);
    }

    /**
     * Prefix plus the https-normalized URL with no size; an input with no usable URL gives an
     * empty key rather than a bare prefix.
     */
    public static String cacheKey(String str, ImageKind kind) {
        String url = normalizeUrl(str, "https");
        if (url.isEmpty()) {
            return "";
        }
        return kind.prefix.concat(url);
    }

    /**
     * Only LANDSCAPE keys carry the size, because only that kind is decoded to the caller's
     * dimensions in decodeForScale, while other kinds decode to fixed per-kind sizes; e.g. width 0
     * and height 180 give prefix + "1x180:" + url.
     */
    public static String buildResizedUrl(String str, ImageKind kind, int width, int height) {
        String url = normalizeUrl(str, "https");
        if (url.isEmpty()) {
            return "";
        }
        String prefix = kind.prefix;
        if (kind != ImageKind.LANDSCAPE) {
            return prefix.concat(url);
        }
        return prefix + Math.max(1, width) + "x" + Math.max(1, height) + ":" + url;
    }

    public static String normalizeUrl(String str, String scheme) {
        String defaultScheme = scheme.trim().toLowerCase(Locale.ROOT);
        if (!"http".equals(defaultScheme) && !"https".equals(defaultScheme)) {
            defaultScheme = "https";
        }
        // Null is treated like blank input and yields an empty result.
        String input = str == null ? "" : str.trim();
        if (input.isEmpty()) {
            return "";
        }
        // 反转义 HTML 实体与 JSON 转义的斜杠
        String unescaped = input.replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">");
        // The double-escaped form is replaced first; doing the single form first would turn \\/
        // into \/ and leave a stray backslash.
        unescaped = unescaped.replace("\\\\/", "/").replace("\\/", "/");
        if (unescaped.contains("%")) {
            try {
                // Decoding runs only when a '%' is present. A malformed escape keeps the undecoded
                // string.
                // A literal '+' and an encoded space stay as they are, so neither becomes a space.
                String toDecode = unescaped.replace("+", "%2B").replaceAll("(?i)%20", "%2520");
                unescaped = URLDecoder.decode(toDecode, StandardCharsets.UTF_8.name());
            } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
            }
        }
        String url = unescaped.trim();
        if (!url.isEmpty()) {
            String lower = url.toLowerCase(Locale.ROOT);
            // 定位 URL 起点：协议前缀，或不带协议的域名图片路径
            String[] prefixes = {"http://", "https://", "//"};
            int startIdx = -1;
            for (String prefix : prefixes) {
                int idx = lower.indexOf(prefix);
                if (idx >= 0 && (startIdx < 0 || idx < startIdx)) {
                    startIdx = idx;
                }
            }
            // A bare host/path ending in an image extension, with an optional query, also counts
            // as a start when it comes before any prefix match; the match stops at whitespace,
            // quotes, angle brackets and the listed separator characters.
            Matcher matcher = Pattern.compile("(?:(?:[a-z0-9-]+\\.)+[a-z0-9-]+(?::\\d+)?/[^\\s\"'<>\uff0c,;\uff1b|$]+\\.(?:jpg|jpeg|png|webp|gif|image)(?:\\?[^\\s\"'<>\uff0c,;\uff1b|$]+)?)")
                    .matcher(lower);
            int bareStart = matcher.find() ? matcher.start() : -1;
            if (bareStart >= 0 && (startIdx < 0 || bareStart < startIdx)) {
                startIdx = bareStart;
            }
            // With no start found the whole trimmed text is kept, and the scheme check at the end
            // decides whether it survives.
            if (startIdx >= 0) {
                url = url.substring(startIdx).trim();
            }
            // 在第一个分隔符处截断
            String[] terminators = {"$", "|", "\n", "\r", "\t", "\"", "'", " ", "}", "]", ")"};
            int cutIdx = -1;
            for (String terminator : terminators) {
                int idx = url.indexOf(terminator);
                // Only positions above zero count, so a delimiter at the very start never cuts the
                // URL down to nothing.
                if (idx > 0 && (cutIdx < 0 || idx < cutIdx)) {
                    cutIdx = idx;
                }
            }
            // 逗号位于查询串中时不作为分隔符
            int commaIdx = url.indexOf(',');
            boolean commaInQuery = false;
            if (commaIdx > 0 && commaIdx < url.length()) {
                int queryIdx = url.indexOf('?');
                if (queryIdx >= 0 && queryIdx <= commaIdx) {
                    int hashIdx = url.indexOf('#');
                    commaInQuery = hashIdx < 0 || hashIdx > commaIdx;
                }
            }
            if (commaIdx > 0 && !commaInQuery && (cutIdx < 0 || commaIdx < cutIdx)) {
                cutIdx = commaIdx;
            }
            if (cutIdx > 0) {
                url = url.substring(0, cutIdx).trim();
            }
        }
        if (url.startsWith("//")) {
            url = defaultScheme + ":" + url;
        }
        String lowerUrl = url.trim().toLowerCase(Locale.ROOT);
        if (!lowerUrl.contains("://")
                && lowerUrl.matches("(?s)(?:[a-z0-9-]+\\.)+[a-z0-9-]+(?::\\d+)?/.*\\.(?:jpg|jpeg|png|webp|gif|image).*")) {
            url = defaultScheme + "://" + url;
        }
        String result = url.trim();
        String lowerResult = result.toLowerCase(Locale.ROOT);
        // 扩展名后直接跟 & 或 #（且前面没有 ?）时，截掉其后的内容
        String[] suffixes = {".jpg&", ".jpeg&", ".png&", ".webp&", ".gif&", ".image&", ".jpg#", ".jpeg#", ".png#", ".webp#",
                ".gif#", ".image#"};
        for (String suffix : suffixes) {
            int idx = lowerResult.indexOf(suffix);
            int endIdx = -1;
            if (idx >= 0) {
                int queryIdx = lowerResult.indexOf('?');
                if (queryIdx < 0 || queryIdx >= idx) {
                    endIdx = suffix.length() + idx - 1;
                }
            }
            if (endIdx >= 0) {
                result = result.substring(0, endIdx).trim();
                break;
            }
        }
        // Anything that still lacks an http or https scheme, such as a relative path or a data
        // string, is rejected as empty.
        return result.startsWith("http://") || result.startsWith("https://") ? result : "";
    }

    /**
     * The tag is cleared before removal so a repeated call finds nothing; listeners come off the
     * ViewAction's weakly held target rather than off view, and nothing is removed once that
     * target is collected.
     */
    public static void cancelAttachListeners(ImageView view) {
        if (view == null) return;
        Object tag = view.getTag(R.id.tag_image_attach_listener);
        view.setTag(R.id.tag_image_attach_listener, null);
        if (tag instanceof ViewAction) {
            ViewAction v = (ViewAction) tag;
            ImageView iv = (ImageView) v.target.get();
            if (iv != null) {
                iv.removeOnAttachStateChangeListener(v.request);
                iv.removeOnLayoutChangeListener(v.callback);
            }
        }
    }

    /**
     * Detaches the request stored by watchPreDraw; clearing the tag first makes a second call a
     * no-op.
     */
    public static void cancelPreDrawListener(ImageView view) {
        if (view == null) return;
        Object tag = view.getTag(R.id.tag_image_pre_draw);
        view.setTag(R.id.tag_image_pre_draw, null);
        if (tag instanceof PreDrawRequest) {
            ((PreDrawRequest) tag).cancel();
        }
    }

    /**
     * Undoes watchScroll: the detach listener comes off the view itself, and each per-ancestor
     * scroll listener comes off its observers; both tags are cleared so cleanup runs once per
     * registration.
     */
    public static void cancelScrollListeners(ImageView view) {
        if (view == null) return;
        Object tag = view.getTag(R.id.tag_image_scroll_listener);
        view.setTag(R.id.tag_image_scroll_listener, null);
        if (tag instanceof android.view.View.OnAttachStateChangeListener) {
            view.removeOnAttachStateChangeListener((android.view.View.OnAttachStateChangeListener) tag);
        }

        Object tag2 = view.getTag(R.id.tag_image_scroll_listeners);
        view.setTag(R.id.tag_image_scroll_listeners, null);
        if (tag2 instanceof List) {
            for (Object obj : (List) tag2) {
                if (obj instanceof AttachTarget) {
                    AttachTarget at = (AttachTarget) obj;
                    ViewTreeObserver vto = at.observer;
                    WeakScrollListener wl = at.callback;
                    View v = (View) at.viewRef.get();

                    // The listener is removed from the view's current observer and from the one
                    // captured at registration, whichever are alive, as a detached or re-parented
                    // view no longer holds the latter. An IllegalStateException from a dead
                    // observer is ignored.
                    ViewTreeObserver vto2 = (v == null) ? null : v.getViewTreeObserver();
                    try {
                        if (vto2 != null && vto2.isAlive()) {
                            vto2.removeOnScrollChangedListener(wl);
                        }
                        if (vto != null && vto.isAlive()) {
                            vto.removeOnScrollChangedListener(wl);
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Removes the waiter list under the map lock and returns a copy, so callers iterate without
     * the lock while a new request for the same key starts a fresh list; a missing or empty list
     * yields an immutable empty list.
     */
    public static List takePendingRequests(String url) {
        synchronized (pendingRequests) {
            List pending = (List) pendingRequests.remove(url);
            if (pending == null || pending.isEmpty()) return Collections.emptyList();
            return new ArrayList(pending);
        }
    }

    /**
     * Two passes: a bounds-only decode reads the size, then inSampleSize doubles until both sides
     * fit within the target. Example: 1920x1080 into 300x200 tries 2 (960x540), 4 (480x270) and 8
     * (240x135), stopping at 8, so the result can be smaller than the target. Empty data gives
     * null and a null config means RGB_565.
     */
    public static Bitmap decodeSampled(byte[] data, int reqWidth, int reqHeight, Bitmap.Config config) {
        if (data == null || data.length == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int width = options.outWidth;
        int height = options.outHeight;
        int targetWidth = Math.max(1, reqWidth);
        int targetHeight = Math.max(1, reqHeight);
        int sampleSize = 1;
        while (width / sampleSize > targetWidth || height / sampleSize > targetHeight) {
            sampleSize *= 2;
        }
        decodeOptions.inSampleSize = Math.max(1, sampleSize);
        decodeOptions.inPreferredConfig = config != null ? config : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    }
    public static Bitmap decodeForScale(byte[] data, ImageKind kind, int width, int height) {
        // 非横图按类型尺寸采样；横图取解码后仍不小于目标尺寸的最大 2 的幂采样率。
        if (kind != ImageKind.LANDSCAPE) {
            int decodeWidth = kind.width;
            int decodeHeight = kind.height;
            // BACKGROUND decodes with alpha in ARGB_8888; every other non-landscape kind uses
            // RGB_565.
            Bitmap.Config config = kind == ImageKind.BACKGROUND ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            return decodeSampled(data, decodeWidth, decodeHeight, config);
        }

        if (data == null || data.length == 0) {
            return null;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int sourceW = bounds.outWidth;
        int sourceH = bounds.outHeight;
        int targetW = Math.max(1, width);
        int targetH = Math.max(1, height);
        int sampleSize = 1;
        while (true) {
            int nextSampleSize = sampleSize * 2;
            // Doubling past the int range turns negative, which ends the search instead of looping
            // on a broken size.
            if (nextSampleSize <= 0) {
                break;
            }
            // Stops before going under the target: 1920x1080 into 300x200 accepts 2 (960x540) and
            // 4 (480x270), rejects 8 because 240 < 300, and decodes at 4 so the bitmap is never
            // smaller than the target when the source is larger.
            if (sourceW / nextSampleSize < targetW || sourceH / nextSampleSize < targetH) {
                break;
            }
            sampleSize = nextSampleSize;
        }
        decodeOptions.inSampleSize = Math.max(1, sampleSize);
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    }

    /**
     * Like cacheKey but without normalization, only trimming, so one address written two ways
     * gives two different keys.
     */
    public static String rawCacheKey(String str, ImageKind kind) {
        String trimmed = str == null ? "" : str.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        return kind.prefix.concat(trimmed);
    }

    public static boolean isGif(byte[] data) {
        // "GIF87a" 或 "GIF89a" 文件头
        if (data != null && data.length >= 6 && data[0] == 71 && data[1] == 73 && data[2] == 70 && data[3] == 56) {
            byte version = data[4];
            if ((version == 55 || version == 57) && data[5] == 97) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList candidateUrls(String str) {
        ArrayList urls = new ArrayList();
        String https = normalizeUrl(str, "https").trim();
        if (!https.isEmpty() && !urls.contains(https)) {
            urls.add(https);
        }
        String http = normalizeUrl(str, "http").trim();
        if (!http.isEmpty() && !urls.contains(http)) {
            urls.add(http);
        }
        return urls;
    }

    public static void display(ImageView view, String url, Runnable callback, ImageKind kind, int widthHint, int heightHint) {
        String firstUrl;
        ArrayList candidates = candidateUrls(url);
        if (candidates.isEmpty()) firstUrl = "";
        else firstUrl = (String) candidates.get(0);
        ImageKind final_kind = kind == null ? ImageKind.COVER : kind;
        int width = Math.max(1, widthHint);
        int height = Math.max(1, heightHint);

        // The key comes from the first candidate only, so every candidate shares one cache entry
        // and one pending list.
        String key = buildResizedUrl(firstUrl, final_kind, width, height);
        
        // A deferred load and its listeners from any earlier call are dropped so only this request
        // can act on the view.
        view.setTag(R.id.tag_pending_url, null);
        view.setTag(R.id.tag_pending_callback, null);
        view.setTag(R.id.tag_pending_kind, null);
        cancelScrollListeners(view);
        cancelAttachListeners(view);

        // showFailed compares the view's tag with this key, so a view reused for another key
        // ignores the older failure.
        view.setTag(key);
        view.setImageDrawable(null);
        view.setBackground(new ShimmerDrawable());

        // With no usable URL the key is empty, as is the tag just set, so showFailed's check
        // passes and the failure is shown at once.
        if (firstUrl.isEmpty()) {
            showFailed(view, key, callback);
            return;
        }

        Bitmap cached = (Bitmap) bitmapCache.get(key);
        if (cached != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setImageBitmap(cached);
            return;
        }

        Context context = view.getContext().getApplicationContext();
        synchronized (pendingRequests) {
            List callbacks = (List) pendingRequests.get(key);
            // A load for this key is already in flight: join its waiter list instead of starting a
            // second download.
            if (callbacks != null) {
                callbacks.add(new CallbackTarget(view, callback));
                return;
            }
            callbacks = new ArrayList();
            callbacks.add(new CallbackTarget(view, callback));
            pendingRequests.put(key, callbacks);
        }

        ImageLoadTask task = new ImageLoadTask(candidates, context, final_kind, width, height, key, view, callback);
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            List rejectedCallbacks = takePendingRequests(key);
            for (Object obj : rejectedCallbacks) {
                CallbackTarget cb = (CallbackTarget) obj;
                ImageView target = (ImageView) cb.viewRef.get();
                if (target != null) {
                    target.post(new ImageViewTask(target, key, cb, 0));
                }
            }
        }
    }

    /**
     * Acts only while the view still carries this key, then swaps the tag to a failure marker so a
     * second failure for the same key does nothing and the callback runs once.
     */
    public static void showFailed(ImageView view, String key, Runnable callback) {
        if (key.equals(view.getTag())) {
            view.setTag("tv_image_failed");
            view.setImageDrawable(null);
            view.setBackgroundColor(0xFF10294A);
            if (callback != null) callback.run();
        }
    }

    /**
     * Posts a DispatchTask for the next animation frame; a caller-supplied count of 60 or more
     * posts nothing, which ends a retry chain.
     */
    public static void scheduleRetry(ImageView view, CacheCleanupTask ref, int retryCount) {
        if (retryCount >= 60) return;
        view.postOnAnimation(new DispatchTask(ref, view, retryCount, 0));
    }

    public static String stripQuery(String str) {
        if (str == null) {
            str = "";
        }
        String trimmed = str.trim();
        if (trimmed.isEmpty()) return "";
        int queryIdx = trimmed.indexOf('?');
        if (queryIdx < 0) return trimmed;
        return trimmed.substring(0, queryIdx) + "?...";
    }

    /**
     * Replaces any earlier pre-draw request, then registers on the view's current observer; with a
     * null or dead observer nothing is registered or tagged.
     */
    public static void watchPreDraw(CacheCleanupTask ref, ImageView view) {
        cancelPreDrawListener(view);
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto == null || !vto.isAlive()) return;
        PreDrawRequest request = new PreDrawRequest(view, vto, ref);
        view.setTag(R.id.tag_image_pre_draw, request);
        vto.addOnPreDrawListener(request.listener);
    }

    /**
     * Adds a scroll listener to the observer of the view and of each ancestor, up to 12 levels,
     * recording each in the list tag so cancelScrollListeners can remove them; every listener
     * reaches the view only through one shared WeakReference.
     */
    public static void watchScroll(CacheCleanupTask ref, ImageView view) {
        List targets = new ArrayList();
        view.setTag(R.id.tag_image_scroll_listeners, targets);

        final WeakReference viewRef = new WeakReference(view);

        View candidate = view;
        for (int depth = 0; candidate != null && depth < 12; ++depth) {
            ViewTreeObserver vto = candidate.getViewTreeObserver();
            WeakScrollListener callback = new WeakScrollListener(viewRef, ref, 1);
            vto.addOnScrollChangedListener(callback);
            targets.add(new AttachTarget(candidate, vto, callback));
            ViewParent parent = candidate.getParent();
            if (!(parent instanceof View)) {
                candidate = null;
            } else {
                candidate = (View) parent;
            }
        }

        ImageViewDetachListener detachListener = new ImageViewDetachListener();
        view.addOnAttachStateChangeListener(detachListener);
        view.setTag(R.id.tag_image_scroll_listener, detachListener);
    }

    /**
     * Starts a deferred load kept in the pending tags once the view is attached, visible, laid
     * out, and on screen or near it; on any early return the tags stay so a later call can try
     * again.
     */
    public static void loadIfVisible(ImageView view) {
        if (view == null) return;
        Object tag = view.getTag(R.id.tag_pending_url);
        if (!(tag instanceof String)) return;
        String url = (String) tag;
        if (url.isEmpty() || !view.isAttachedToWindow() || view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0) return;
        
        android.graphics.Rect r = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when no part is visible, so the fallback measures how
        // far the view lies from the screen edges.
        if (!view.getGlobalVisibleRect(r)) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
            int viewLeft = location[0];
            int viewRight = location[0] + view.getWidth();
            int viewTop = location[1];
            int viewBottom = location[1] + view.getHeight();
            if (screenWidth <= 0 || screenHeight <= 0 || viewBottom <= viewTop || viewRight <= viewLeft) return;
            int slop = Math.max(0, 900);
            // The view still loads while within 900 pixels of any screen edge, letting it start
            // shortly before it scrolls into sight.
            if (viewBottom < -slop || viewTop > screenHeight + slop || viewRight < -slop || viewLeft > screenWidth + slop) return;
        }

        Object tagKind = view.getTag(R.id.tag_pending_kind);
        ImageKind kind = tagKind instanceof ImageKind ? (ImageKind) tagKind : ImageKind.COVER;
        // LANDSCAPE uses the measured view size, so it must be laid out; other kinds use their
        // fixed per-kind size.
        int width = kind == ImageKind.LANDSCAPE ? view.getWidth() : kind.width;
        int height = kind == ImageKind.LANDSCAPE ? view.getHeight() : kind.height;
        if (kind == ImageKind.LANDSCAPE && (width <= 0 || height <= 0)) return;

        Object callbackTag = view.getTag(R.id.tag_pending_callback);
        Runnable callback = callbackTag instanceof Runnable ? (Runnable) callbackTag : null;
        // The pending tags and every listener are cleared before display so the deferred load
        // starts only once; display itself does not cancel the pre-draw listener.
        view.setTag(R.id.tag_pending_url, null);
        view.setTag(R.id.tag_pending_callback, null);
        view.setTag(R.id.tag_pending_kind, null);
        cancelScrollListeners(view);
        cancelAttachListeners(view);
        cancelPreDrawListener(view);
        display(view, url, callback, kind, width, height);
    }
}
