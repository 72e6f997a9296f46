/*
 * Builds a focusable poster tile for result grids and draws its overlays by hand. The constructor
 * normalises the text fields, sizes its fonts from cardType and adds a full-size ImageView. It
 * then either shows a cached bitmap at once or arms a CacheCleanupTask, which attach, layout,
 * scroll and pre-draw watchers keep re-posting. dispatchDraw paints over the poster: the
 * placeholder, badges, corner label, progress bar, a bottom title with a time-based marquee, and
 * the focus frame. Focus and attach events make the loader revisit this card and its sibling
 * cards, and view tags carry the item and search-origin data.
 */
package app.image;

import com.peldevia.tvbox.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.home2.DetailFocusListener;
import app.ui.CachedBitmap;
import media.ActionAdapter;
import media.CacheCleanupTask;
import app.model.SearchItem;
import java.util.ArrayList;
import ui.ViewUtils;

public final class PosterCardView extends FrameLayout {
    public static final int DEFAULT_FLAGS = 0;
    private static final int TAG_SEARCH_LABEL = R.id.search_label;
    private static final int TAG_FROM_SEARCH = R.id.from_search;
    private static final int TAG_VOD_ITEM = R.id.vod_item;
    /**
     * Types 2 and 4 request landscape images and change text sizes, and type 4 shrinks them
     * further. Type 3 prefers the poster URL, draws a progress bar and uses a different
     * corner-label fill. Other values use the cover defaults.
     */
    public final int cardType;
    public final String scrollingTitle;
    public final String topBadge;
    public final String bottomBadge;
    public final String cornerLabel;
    /**
     * These pixel sizes are computed once in the constructor by ViewUtils.scaleToScreenWidth from
     * fixed values chosen by cardType.
     */
    public final int bottomBarHeight;
    public final int scrollTextSize;
    public final int topBadgeSize;
    public final int bottomBadgeSize;
    public final int cornerTextSize;
    public final int placeholderTextSize;
    /**
     * Clamped to 0..100. It is drawn as a scaled width that never falls below the width for 10.
     */
    public final int progressValue;
    /**
     * The paints, rects and bounds are shared by all draw helpers, so each helper sets the shader,
     * color, size and typeface it needs before drawing.
     */
    public final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final RectF badgeRect = new RectF();
    public final ImageView posterView;
    /**
     * Set from whether the constructor received a non-blank image URL. While it is true,
     * dispatchDraw paints the placeholder over the poster.
     */
    public boolean showPlaceholder;
    /**
     * Uptime at the most recent focus gain. The marquee phase is measured from it, so every new
     * focus restarts the title from its opening pause.
     */
    public long focusStartMillis;
    public ImageStateListener prewarmListener;
    public KeywordProvider keywordProvider;
    /**
     * Holds LoadCallback objects. Each one is told about every focus gain and loss, in insertion
     * order.
     */
    public final ArrayList focusListeners = new ArrayList();

    public PosterCardView(Context context, SearchItem item, int cardType, int index) {
        // normalizeScore returns its own output unchanged, so the second pass in the main
        // constructor gives the same value: for example "7.5" stays "7.5" before the suffix is
        // added.
        this(
                context,
                item.title,
                item.topBadge,
                normalizeScore(item.bottomBadge),
                item.cornerLabel,
                chooseImageUrl(item, cardType),
                cardType,
                34
        );
        // The item is stored as a view tag only after the view is built, and getVodItem reads it
        // back from there.
        setVodItem(item);
    }

    public PosterCardView(
            Context context,
            String scrollingTitle,
            String topBadge,
            String bottomBadge,
            String cornerLabel,
            String imageUrl,
            int cardType,
            int progressValue
    ) {
        super(context);
        this.cardType = cardType;
        this.scrollingTitle = scrollingTitle == null ? "" : scrollingTitle.trim();
        String topBadgeValue = topBadge == null ? "" : topBadge.trim();
        // A top badge of "0" counts as absent: " 0 " trims to "0" and becomes "", so no top badge
        // is drawn.
        this.topBadge = "0".equals(topBadgeValue) ? "" : topBadgeValue;
        String bottomBadgeValue = normalizeScore(bottomBadge);
        // The suffix character is added at most once. normalizeScore has already stripped any
        // trailing copy, and a blank or rejected score stays "".
        if (isNotBlank(bottomBadgeValue) && !bottomBadgeValue.endsWith("\u5206")) {
            bottomBadgeValue = bottomBadgeValue + "\u5206";
        }
        this.bottomBadge = bottomBadgeValue;
        this.cornerLabel = cornerLabel == null ? "" : cornerLabel.trim();
        boolean hasImage = isNotBlank(imageUrl);
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        setFocusable(true);
        setFocusableInTouchMode(false);
        // The accessibility text joins title, top badge and corner label with single spaces and
        // skips blanks. The score badge is not included.
        StringBuilder description = new StringBuilder();
        appendNonBlank(description, this.scrollingTitle);
        appendNonBlank(description, this.topBadge);
        appendNonBlank(description, this.cornerLabel);
        setContentDescription(description.toString());
        setBackgroundColor(-15260614);
        setClipToOutline(false);
        setWillNotDraw(false);
        this.focusPaint.setStyle(Paint.Style.STROKE);
        this.focusPaint.setColor(-1);
        this.focusPaint.setStrokeWidth(ViewUtils.scaleToScreenWidth(context, 1.0F));
        // Type 2 has its own sizes, type 4 overrides all four, and every other type shares the
        // defaults. For example, type 4 gives a bar of 27 and a title size of 14 before scaling.
        int bottomBarDp = cardType == 2 ? 34 : 38;
        int scrollDp = cardType == 2 ? 26 : 22;
        int topBadgeDp = cardType == 2 ? 30 : 34;
        int bottomBadgeDp = cardType == 2 ? 17 : 18;
        if (cardType == 4) {
            bottomBarDp = 27;
            scrollDp = 14;
            topBadgeDp = 24;
            bottomBadgeDp = 14;
        }
        this.bottomBarHeight = ViewUtils.scaleToScreenWidth(context, bottomBarDp);
        this.scrollTextSize = ViewUtils.scaleToScreenWidth(context, scrollDp);
        this.topBadgeSize = ViewUtils.scaleToScreenWidth(context, topBadgeDp);
        this.bottomBadgeSize = ViewUtils.scaleToScreenWidth(context, bottomBadgeDp);
        this.cornerTextSize = ViewUtils.scaleToScreenWidth(context, 16.0F);
        this.placeholderTextSize = ViewUtils.scaleToScreenWidth(context, cardType == 4 ? 14.0F : 18.0F);
        this.posterView = new ImageView(context);
        this.posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(this.posterView, new LayoutParams(-1, -1));
        this.showPlaceholder = !hasImage;
        // Only types 2 and 4 request LANDSCAPE images; every other type uses COVER.
        ImageKind kind = cardType != 2 && cardType != 4 ? ImageKind.COVER : ImageKind.LANDSCAPE;
        // This ImageTask is stored as the pending callback and is handed to showFailed when the
        // URL normalises to empty.
        ImageTask failedTask = new ImageTask(this, 3);
        LruCache cache = ImageLoader.bitmapCache;
        String trimmedUrl = imageUrl == null ? "" : imageUrl.trim();
        String normalizedUrl = ImageLoader.normalizeUrl(trimmedUrl, "https");
        int width = this.posterView.getWidth();
        int height = this.posterView.getHeight();
        // A resized key is built only for landscape images whose view already has a positive width
        // and height; otherwise the plain cache key is used.
        boolean sized = kind == ImageKind.LANDSCAPE && width > 0 && height > 0;
        String cacheKey;
        if (sized) {
            cacheKey = ImageLoader.buildResizedUrl(normalizedUrl, kind, width, height);
        } else {
            cacheKey = ImageLoader.cacheKey(normalizedUrl, kind);
        }
        // Scroll, attach and pre-draw listeners from any earlier request are cancelled before the
        // new pending tags are written.
        ImageLoader.cancelScrollListeners(this.posterView);
        ImageLoader.cancelAttachListeners(this.posterView);
        ImageLoader.cancelPreDrawListener(this.posterView);
        // The pending URL, callback and kind tags, plus the plain tag holding the cache key,
        // describe the request for the loader. A cache hit clears them again.
        this.posterView.setTag(R.id.tag_pending_url, trimmedUrl);
        this.posterView.setTag(R.id.tag_pending_callback, failedTask);
        this.posterView.setTag(R.id.tag_pending_kind, kind);
        this.posterView.setTag(cacheKey);
        this.posterView.setImageDrawable(null);
        // The shimmer background stays until a bitmap is set; a cache hit replaces it with a
        // transparent color.
        this.posterView.setBackground(new ShimmerDrawable());
        // When normalisation leaves no URL, the failure state is shown at once and no load task is
        // created.
        if (normalizedUrl.isEmpty()) {
            ImageLoader.showFailed(this.posterView, cacheKey, failedTask);
            return;
        }
        // Look for an already cached bitmap under any of the candidate URLs.
        CachedBitmap cached = null;
        if (sized) {
            // Every candidate URL is tried with the same landscape size, and the first cached
            // bitmap wins.
            ArrayList candidates = ImageLoader.candidateUrls(trimmedUrl);
            int size = candidates.size();
            for (int index = 0; index < size; index++) {
                String key = ImageLoader.buildResizedUrl((String) candidates.get(index), kind, width, height);
                Bitmap bitmap = (Bitmap) cache.get(key);
                if (bitmap != null) {
                    cached = new CachedBitmap(key, bitmap, 16);
                    break;
                }
            }
        } else {
            // Distinct non-empty keys are collected first, so each key is looked up only once, in
            // candidate order, and the first hit wins.
            ArrayList keys = new ArrayList<>();
            ArrayList candidates = ImageLoader.candidateUrls(trimmedUrl);
            int size = candidates.size();
            for (int index = 0; index < size; index++) {
                String key = ImageLoader.cacheKey((String) candidates.get(index), kind);
                if (!key.isEmpty() && !keys.contains(key)) {
                    keys.add(key);
                }
            }
            int keyCount = keys.size();
            for (int index = 0; index < keyCount; index++) {
                String key = (String) keys.get(index);
                Bitmap bitmap = (Bitmap) cache.get(key);
                if (bitmap != null) {
                    cached = new CachedBitmap(key, bitmap, 16);
                    break;
                }
            }
        }
        // On a hit, every pending tag and listener is cleared. The plain tag switches to the key
        // that actually matched, which can differ from cacheKey when another candidate URL hit.
        if (cached != null) {
            this.posterView.setTag(R.id.tag_pending_url, null);
            this.posterView.setTag(R.id.tag_pending_callback, null);
            this.posterView.setTag(R.id.tag_pending_kind, null);
            ImageLoader.cancelScrollListeners(this.posterView);
            ImageLoader.cancelAttachListeners(this.posterView);
            ImageLoader.cancelPreDrawListener(this.posterView);
            this.posterView.setTag((String) cached.key);
            this.posterView.setBackgroundColor(0);
            this.posterView.setImageBitmap((Bitmap) cached.value);
            return;
        }
        // Not cached: start loading and keep it going across attach, layout and scroll changes.
        CacheCleanupTask loadTask = new CacheCleanupTask(5, this.posterView);
        AttachStateListener attachListener = new AttachStateListener(this.posterView, loadTask, 1);
        ImageLayoutListener layoutListener = new ImageLayoutListener(loadTask, this.posterView);
        this.posterView.addOnAttachStateChangeListener(attachListener);
        this.posterView.addOnLayoutChangeListener(layoutListener);
        // Both listeners are kept together in a tag on the image view, next to the pending request
        // tags.
        this.posterView.setTag(R.id.tag_image_attach_listener, new ViewAction(this.posterView, attachListener, layoutListener));
        ImageLoader.watchScroll(loadTask, this.posterView);
        if (this.posterView.isAttachedToWindow()) {
            ImageLoader.cancelScrollListeners(this.posterView);
            ImageLoader.watchScroll(loadTask, this.posterView);
            ImageLoader.watchPreDraw(loadTask, this.posterView);
        }
        ImageLoader.watchPreDraw(loadTask, this.posterView);
        this.posterView.post(loadTask);
        ImageLoader.scheduleRetry(this.posterView, loadTask, 0);
    }

    /**
     * Types 2 and 4 try the cover URL first and fall back to the poster; every other type tries
     * the poster first. For example, type 2 with a blank cover and a poster returns the normalised
     * poster. A null item gives "".
     */
    public static String chooseImageUrl(SearchItem item, int cardType) {
        if (item == null) {
            return "";
        }
        String poster = item.posterUrl;
        if (cardType == 3) {
            String base = ImageLoader.normalizeUrl(poster, "https");
            if (!base.isEmpty()) {
                return base;
            }
            return ImageLoader.normalizeUrl(item.coverUrl(), "https");
        }
        if (cardType == 2 || cardType == 4) {
            String base = ImageLoader.normalizeUrl(item.coverUrl(), "https");
            return !base.isEmpty() ? base : ImageLoader.normalizeUrl(poster, "https");
        }
        String base = ImageLoader.normalizeUrl(poster, "https");
        return !base.isEmpty() ? base : ImageLoader.normalizeUrl(item.coverUrl(), "https");
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Returns the trimmed number text only for finite positive values, otherwise "". For example,
     * "8.5" plus the suffix gives "8.5", while "0", "-1", "abc", "NaN" and "Infinity" all give "".
     * The text is kept as written, so "08.50" stays "08.50".
     */
    public static String normalizeScore(String score) {
        String value = score == null ? "" : score.trim();
        if (value.endsWith("\u5206")) {
            value = value.substring(0, value.length() - 1).trim();
        }
        try {
            double number = Double.parseDouble(value);
            if (!Double.isInfinite(number) && !Double.isNaN(number) && number > 0.0D) {
                return value;
            }
        } catch (NumberFormatException ignored) {
            return "";
        }
        return "";
    }

    /**
     * A single space is added only between non-empty parts, so blank or null text leaves the
     * builder unchanged.
     */
    public static void appendNonBlank(StringBuilder builder, String text) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(' ');
        }
        builder.append(value);
    }

    /**
     * contains uses equals, so adding the same listener twice keeps only one entry.
     */
    public final void addFocusListener(LoadCallback listener) {
        if (!this.focusListeners.contains(listener)) {
            this.focusListeners.add(listener);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When the card is attached while focused with a prewarm listener set, ImageTask kind 0 is
        // posted. Kinds 1 and 2 are each posted twice, now and on the next animation frame, with a
        // loader pass over this card and its siblings in between.
        if (hasFocus() && this.prewarmListener != null) {
            post(new ImageTask(this, 0));
        }
        if (this.posterView != null) {
            post(new ImageTask(this, 1));
            postOnAnimation(new ImageTask(this, 1));
            clearSiblingImages();
            post(new ImageTask(this, 2));
            postOnAnimation(new ImageTask(this, 2));
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int reason, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, reason, previouslyFocusedRect);
        // setDetailPrewarmListener must be given a DetailFocusListener, because the listener is
        // cast to that type here when focus arrives.
        if (focused && this.prewarmListener != null) {
            ((DetailFocusListener) this.prewarmListener).onItemFocused(this);
        }
        if (focused) {
            clearSiblingImages();
        }
        // Listeners hear both focus gains and losses. The size is read once, so a listener added
        // during the loop is not called on this change.
        int size = this.focusListeners.size();
        for (int index = 0; index < size; index++) {
            ((LoadCallback) this.focusListeners.get(index)).onResult(this, focused);
        }
        if (focused) {
            // The marquee clock restarts only after the listeners have run.
            this.focusStartMillis = SystemClock.uptimeMillis();
        }
        // Invalidates on every focus change, so the focus frame and title redraw for both gain and
        // loss.
        invalidate();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The children, including the poster ImageView, draw first, so everything below paints on
        // top of them.
        super.dispatchDraw(canvas);
        boolean needsMarquee = false;
        if (this.showPlaceholder) {
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(-15718070);
            canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), this.fillPaint);
            String placeholder = "\u6682\u65e0\u56fe\u7247";
            if (isNotBlank(placeholder)) {
                this.textPaint.setShader(null);
                this.textPaint.setColor(-4601894);
                this.textPaint.setTextSize(this.placeholderTextSize);
                this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
                float lineHeight = metrics.descent - metrics.ascent;
                // The placeholder is drawn one character per line, centred as a block, and startY
                // is the baseline of the first line. For example, height 300, lineHeight 25 and 4
                // characters give 100 - ascent.
                float startY = (getHeight() - lineHeight * placeholder.length()) / 2.0F - metrics.ascent;
                float centerX = getWidth() / 2.0F;
                for (int index = 0; index < placeholder.length(); index++) {
                    canvas.drawText(String.valueOf(placeholder.charAt(index)), centerX, startY + index * lineHeight, this.textPaint);
                }
                // The alignment is set back to LEFT because drawScrollingTitle measures and
                // positions text without setting alignment itself.
                this.textPaint.setTextAlign(Paint.Align.LEFT);
            }
        }
        if (isNotBlank(this.topBadge)) {
            // Both badges use bottomBadgeSize for their text and topBadgeSize for their height, so
            // they differ only in color and side.
            drawBadge(canvas, this.topBadge, -434148353, true, this.bottomBadgeSize, this.topBadgeSize);
        }
        if (isNotBlank(this.bottomBadge)) {
            drawBadge(canvas, this.bottomBadge, -422172632, false, this.bottomBadgeSize, this.topBadgeSize);
        }
        if (isNotBlank(this.cornerLabel)) {
            this.textPaint.setTextSize(this.cornerTextSize);
            this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.textPaint.getTextBounds(this.cornerLabel, 0, this.cornerLabel.length(), this.textBounds);
            int paddingX = ViewUtils.scaleToScreenWidth(getContext(), 8.0F);
            // paddingY is the full height of the corner box, and the box sits 8 scaled units from
            // the right edge and just above the title bar.
            int paddingY = ViewUtils.scaleToScreenWidth(getContext(), 28.0F);
            int width = this.textBounds.width() + paddingX * 2;
            int right = getWidth() - ViewUtils.scaleToScreenWidth(getContext(), 8.0F);
            int bottom = getHeight() - this.bottomBarHeight - ViewUtils.scaleToScreenWidth(getContext(), 8.0F);
            this.badgeRect.set(right - width, bottom - paddingY, right, bottom);
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(this.cardType == 3 ? -1207959552 : -1342177280);
            canvas.drawRect(this.badgeRect, this.fillPaint);
            drawCenteredText(canvas, this.cornerLabel, this.badgeRect, this.cornerTextSize);
        }
        if (this.cardType == 3) {
            int barHeight = ViewUtils.scaleToScreenWidth(getContext(), 5.0F);
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(1795162112);
            canvas.drawRect(0.0F, getHeight() - barHeight, getWidth(), getHeight(), this.fillPaint);
            this.fillPaint.setColor(-14176001);
            // progressValue is scaled like a size, with a floor of 10 and a cap at the card width:
            // a progress of 0 still draws the width for 10.
            int progressWidth = ViewUtils.scaleToScreenWidth(getContext(), Math.max(10, this.progressValue));
            canvas.drawRect(0.0F, getHeight() - barHeight, Math.min(getWidth(), progressWidth), getHeight(), this.fillPaint);
        }
        // A marquee is needed only when the card is focused and the title is wider than the card
        // minus 20 scaled units. That matches the two 10-unit paddings in drawScrollingTitle.
        if (hasFocus() && isNotBlank(this.scrollingTitle)) {
            this.textPaint.setTextSize(this.scrollTextSize);
            this.textPaint.setTypeface(this.cardType == 4 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            this.textPaint.getTextBounds(this.scrollingTitle, 0, this.scrollingTitle.length(), this.textBounds);
            int availableWidth = Math.max(1, getWidth() - ViewUtils.scaleToScreenWidth(getContext(), 20.0F));
            needsMarquee = this.textBounds.width() > availableWidth;
        }
        // Exactly one of the two calls runs on each draw.
        if (!needsMarquee) {
            drawScrollingTitle(canvas, false);
        }
        if (needsMarquee) {
            drawScrollingTitle(canvas, true);
        }
        // The frame is inset by half the stroke width, and at least 1, so the whole stroke stays
        // inside the view.
        float strokeInset = Math.max(1.0F, this.focusPaint.getStrokeWidth() / 2.0F);
        if (hasFocus()) {
            canvas.drawRect(strokeInset, strokeInset, getWidth() - strokeInset, getHeight() - strokeInset, this.focusPaint);
        }
        if (needsMarquee) {
            // This redraw loop, about every 48 ms, keeps the marquee moving. It stops on the first
            // draw that no longer needs a marquee, for example after focus is lost.
            postInvalidateDelayed(48L);
        }
    }

    public final void drawBadge(Canvas canvas, String text, int color, boolean leftAligned, int textSize, int height) {
        this.textPaint.setTextSize(textSize);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
        // Width is the text width plus 10 scaled units on each side. A left badge starts at x 0, a
        // right badge ends at the view's right edge, and both start at y 0.
        int width = this.textBounds.width() + ViewUtils.scaleToScreenWidth(getContext(), 10.0F) * 2;
        int left = leftAligned ? 0 : getWidth() - width;
        this.badgeRect.set(left, 0.0F, left + width, height);
        this.fillPaint.setShader(null);
        this.fillPaint.setColor(color);
        canvas.drawRect(this.badgeRect, this.fillPaint);
        drawCenteredText(canvas, text, this.badgeRect, textSize);
    }

    public final void drawCenteredText(Canvas canvas, String text, RectF container, int textSize) {
        Typeface typeface = Typeface.DEFAULT_BOLD;
        this.textPaint.setShader(null);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setTypeface(typeface);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
        // Text is centred horizontally on its measured bounds, and text wider than the box starts
        // at the box's left edge. It is centred vertically on ascent and descent: a box from 0 to
        // 30 with ascent -20 and descent 5 gives a baseline of 22.5.
        float x = container.left + Math.max(0.0F, container.width() - this.textBounds.width()) / 2.0F;
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float y = (container.top + container.bottom - metrics.ascent - metrics.descent) / 2.0F;
        canvas.drawText(text, x, y, this.textPaint);
    }

    public final void drawScrollingTitle(Canvas canvas, boolean marquee) {
        this.fillPaint.setShader(null);
        this.fillPaint.setColor(-1946157056);
        int top = Math.max(0, getHeight() - this.bottomBarHeight);
        // The dark title bar is drawn even when the title is blank.
        canvas.drawRect(0.0F, top, getWidth(), getHeight(), this.fillPaint);
        String title = this.scrollingTitle;
        if (!isNotBlank(title)) {
            return;
        }
        this.textPaint.setTextSize(this.scrollTextSize);
        this.textPaint.setTypeface(this.cardType == 4 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        this.textPaint.getTextBounds(title, 0, title.length(), this.textBounds);
        int paddingX = ViewUtils.scaleToScreenWidth(getContext(), 10.0F);
        int usableWidth = Math.max(1, getWidth() - paddingX * 2);
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float y = (top + getHeight() - metrics.ascent - metrics.descent) / 2.0F;
        int saveCount = canvas.save();
        // The clip keeps the moving or too-wide title inside the padded bar.
        canvas.clipRect(paddingX, top, getWidth() - paddingX, getHeight());
        float x;
        // The marquee runs in 18 ms ticks. With an overflow of 60 and a returnWidth of 40, a cycle
        // is 156 ticks, about 2.8 s. The title stays still for ticks 0 to 27, moves one pixel per
        // tick during 28 to 87, holds at 60 from 88 to 155, then jumps back.
        if (marquee && hasFocus() && isNotBlank(title) && this.textBounds.width() > usableWidth) {
            int overflow = Math.max(0, this.textBounds.width() - usableWidth);
            int returnWidth = ViewUtils.scaleToScreenWidth(getContext(), 40.0F);
            int loopDistance = overflow + returnWidth;
            int pauseTicks = 28;
            int cycleTicks = pauseTicks + loopDistance + 28;
            long elapsed = Math.max(0L, SystemClock.uptimeMillis() - this.focusStartMillis);
            int cycleIndex = (int) ((elapsed / 18L) % Math.max(1, cycleTicks));
            int step = 0;
            if (cycleIndex >= pauseTicks) {
                int moveIndex = cycleIndex - pauseTicks;
                if (moveIndex < loopDistance) {
                    step = Math.min(overflow, moveIndex);
                } else {
                    step = overflow;
                }
            }
            x = paddingX - step;
        } else {
            // Outside the marquee, the title is centred in the usable width. Text that is too wide
            // starts at the left padding and is clipped.
            x = paddingX + Math.max(0, usableWidth - this.textBounds.width()) / 2.0F;
        }
        this.textPaint.setColor(-1);
        canvas.drawText(title, x, y, this.textPaint);
        canvas.restoreToCount(saveCount);
    }

    public void setDetailPrewarmListener(ImageStateListener listener) {
        this.prewarmListener = listener;
    }

    public void setVodItem(SearchItem item) {
        setTag(TAG_VOD_ITEM, item);
    }

    public final SearchItem getVodItem() {
        Object tag = getTag(TAG_VOD_ITEM);
        return tag instanceof SearchItem ? (SearchItem) tag : null;
    }

    public void setSearchOriginKeyword(String keyword) {
        // A null keyword is stored as "", and any other keyword is stored trimmed.
        setTag(TAG_SEARCH_LABEL, keyword == null ? "" : keyword.trim());
    }

    public void setSearchOriginKeywordProvider(KeywordProvider provider) {
        this.keywordProvider = provider;
    }

    public final String getSearchOriginKeyword() {
        // A provider's non-blank TextView text takes priority over the stored tag, and the method
        // falls back to "". The provider must be an ActionAdapter whose target is a TextView.
        if (this.keywordProvider != null) {
            TextView source = (TextView) ((ActionAdapter) this.keywordProvider).target;
            CharSequence sourceText = source == null ? null : source.getText();
            String sourceValue = sourceText == null ? "" : sourceText.toString().trim();
            if (sourceValue != null && !sourceValue.trim().isEmpty()) {
                return sourceValue.trim();
            }
        }
        Object directTag = getTag(TAG_SEARCH_LABEL);
        return directTag instanceof String ? (String) directTag : "";
    }

    public void setSearchOrigin(boolean hasKeyword) {
        setTag(TAG_FROM_SEARCH, Boolean.valueOf(hasKeyword));
    }

    // Hands this card's poster and every sibling card's poster to the image loader.
    public final void clearSiblingImages() {
        if (this.posterView != null) {
            ImageLoader.loadIfVisible(this.posterView);
        }
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // This card is also a child of the parent, so its own poster is passed to loadIfVisible a
        // second time here.
        for (int index = 0; index < group.getChildCount(); index++) {
            View child = group.getChildAt(index);
            if (child instanceof PosterCardView) {
                ImageView imageView = ((PosterCardView) child).posterView;
                if (imageView != null) {
                    ImageLoader.loadIfVisible(imageView);
                }
            }
        }
    }
}
