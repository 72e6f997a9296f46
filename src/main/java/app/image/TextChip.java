/*
 * A remote-focusable text chip whose look follows its state flags. Each flag setter calls
 * updateTextColors, which picks the text color and weight. Its focus highlight lives in source:
 * attached when the chip joins a window, detached when it leaves, and re-bounded on layout, focus
 * and state changes. onDraw layers an optional inner fill, the text shifted by verticalOffset and
 * an underline for active chips. Key-downs go to remoteKeyHandler before the chip's own
 * confirm-click handling.
 */
package app.image;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import app.playback.AudioFocusHelper;
import app.playback.cache.DanmakuSource;
import app.text.TextFactory;
import media.AudioUtils;
import ui.ViewUtils;

/**
 * A focusable single-line chip for remote navigation. Text color and weight follow the emphasized,
 * forced-color, accent, active and focus state. emphasize and refreshFocusState cast
 * source.secondary to FocusHighlightDrawable, so the source must hold one.
 */
public final class TextChip extends TextView {
    public final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final DanmakuSource source = new DanmakuSource(this);
    public boolean emphasized;
    public boolean active;
    public boolean accent;
    public boolean successAccent;
    public boolean allowSelectedMarquee;
    /**
     * When non-null, replaces the color chosen by accent, active and focus, though emphasized
     * still takes precedence.
     */
    public Integer forcedTextColor;
    /**
     * Stays 0 until setUnderline runs; while it is 0, onDraw draws no underline even for active
     * chips.
     */
    public int underlineHeight;
    public int underlineInset;
    /**
     * Pixels the text is shifted down in onDraw; emphasize sets a negative scaled value, which
     * moves the text up.
     */
    public int verticalOffset;
    public int textSizeSp = 21;
    public RemoteKeyHandler remoteKeyHandler;

    /**
     * Creates a focusable text chip for remote key navigation.
     */
    public TextChip(Context context, String text) {
        super(context);
        setText(text);
        setTextColor(0xFFB9C7DA);
        ViewUtils.setScaledTextSize(context, this, textSizeSp);
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setIncludeFontPadding(false);
        setFocusable(true);
        setFocusableInTouchMode(false);
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusHelper.disableFocusHighlight(this);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            AudioUtils.removeForeground(this);
        }
        setMinWidth(ViewUtils.dpToPx(context, 74));
        setMinHeight(ViewUtils.dpToPx(context, 40));
        setPadding(ViewUtils.dpToPx(context, 14),
                ViewUtils.dpToPx(context, 7),
                ViewUtils.dpToPx(context, 14),
                ViewUtils.dpToPx(context, 7));
        setBackgroundResource(R.drawable.dock_chip);
        underlinePaint.setColor(0xFF27B0FF);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(0x332B3442);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // onDraw must run for the inner fill and the underline.
        setWillNotDraw(false);
        // Replaces the bold weight set above: with no flags set and no focus yet, the text becomes
        // 0xFFB9C7DA at normal weight.
        updateTextColors();
    }

    /**
     * @param accent Gives the chip the accent text color.
     */
    public void setAccent(boolean accent) {
        this.accent = accent;
        updateTextColors();
    }

    /**
     * @param active Marks the chip active: accent text, bold typeface and the underline.
     */
    public void setActive(boolean active) {
        this.active = active;
        // Calls the superclass directly, so the selected state is cleared even when marquee
        // selection is allowed.
        super.setSelected(false);
        source.updateOverlayBounds();
        source.invalidateOverlay();
        updateTextColors();
        invalidate();
    }

    public void setAllowSelectedStateForMarquee(boolean allow) {
        allowSelectedMarquee = allow;
        if (!allow) {
            super.setSelected(false);
        }
    }

    public void setCompactTextSize(int sp) {
        textSizeSp = sp;
        ViewUtils.setScaledTextSize(getContext(), this, sp);
    }

    public void setDesignTextSize(int sp) {
        textSizeSp = sp;
        ViewUtils.setScaledTextSize(getContext(), this, sp);
    }

    /**
     * @param color Overrides the state-based text color, or {@code null} to restore it.
     */
    public void setForcedTextColor(Integer color) {
        forcedTextColor = color;
        updateTextColors();
    }

    public void setRemoteKeyHandler(RemoteKeyHandler remoteKeyHandler) {
        this.remoteKeyHandler = remoteKeyHandler;
    }

    /**
     * Intentionally does nothing.
     */
    public void setSuppressSelectedPrefix(boolean suppress) {
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection takes effect only while allowed; with allowSelectedMarquee false,
        // setSelected(true) leaves the chip unselected.
        super.setSelected(allowSelectedMarquee && selected);
    }

    /**
     * @param successAccent Gives the chip the accent text color.
     */
    public void setSuccessAccent(boolean successAccent) {
        this.successAccent = successAccent;
        updateTextColors();
    }

    /** The side-tab look: a flat rounded fill in place of the dock chip art. */
    public final void applyChipStyle() {
        // The new background is a GradientDrawable, which setDesignCornerRadius needs in order to
        // have any effect.
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(0x332B3442);
        setBackground(fill);
    }

    public final void setDesignCornerRadius(int radius) {
        // Only the flat fill of applyChipStyle has corners to round.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setCornerRadius(ViewUtils.scaleToScreenWidth(getContext(), radius));
        }
    }

    public final void setMinSizeDp(int widthDp, int heightDp) {
        setMinWidth(ViewUtils.scaleToScreenWidth(getContext(), widthDp));
        setMinHeight(ViewUtils.scaleToScreenWidth(getContext(), heightDp));
    }

    public final void setPaddingDp(int horizontalDp, int verticalDp) {
        setPadding(
                ViewUtils.scaleToScreenWidth(getContext(), horizontalDp),
                ViewUtils.scaleToScreenWidth(getContext(), verticalDp),
                ViewUtils.scaleToScreenWidth(getContext(), horizontalDp),
                ViewUtils.scaleToScreenWidth(getContext(), verticalDp)
        );
    }

    public final void setUnderline(int insetDp) {
        // Underline thickness is fixed at 2 scaled units; only the side inset varies.
        underlineHeight = ViewUtils.scaleToScreenWidth(getContext(), 2);
        underlineInset = ViewUtils.scaleToScreenWidth(getContext(), insetDp);
        invalidate();
    }

    /**
     * Switches the chip to the emphasized style.
     */
    public final void emphasize() {
        // No method here sets emphasized back to false, so this style change is one-way.
        emphasized = true;
        FocusHighlightDrawable highlight = (FocusHighlightDrawable) source.secondary;
        highlight.emphasized = true;
        source.updateOverlayBounds();
        source.invalidateOverlay();
        setBackgroundResource(R.drawable.dock_chip_selected);
        // updateTextColors below overrides this color, choosing the accent color for active chips
        // and white otherwise.
        setTextColor(0xFFFFFFFF);
        underlinePaint.setColor(0xE027B0FF);
        verticalOffset = ViewUtils.scaleToScreenWidth(getContext(), -1);
        updateTextColors();
    }

    /**
     * Reattaches the focus highlight and syncs its emphasized state.
     */
    public final void refreshFocusState() {
        // Runs on every window attach, so the highlight is reattached and its emphasized flag is
        // copied from the chip each time.
        source.attachToView(this);
        FocusHighlightDrawable highlight = (FocusHighlightDrawable) source.secondary;
        source.updateOverlayBounds();
        source.invalidateOverlay();
        highlight.emphasized = emphasized;
        source.updateOverlayBounds();
        source.invalidateOverlay();
        source.updateOverlayBounds();
        source.invalidateOverlay();
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshFocusState();
    }

    @Override
    public void onDetachedFromWindow() {
        source.detachFromView();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The inner fill is drawn under the text only for chips that are both emphasized and
        // active.
        if (emphasized && active) {
            float halfStroke = Math.max(1f, ViewUtils.dpToPx(getContext(), 1) * 0.5f);
            float focusOutset = ViewUtils.scaleToScreenWidth(getContext(), 0);
            float overdraw = Math.max(1f, ViewUtils.scaleToScreenWidth(getContext(), 1));
            // Each side is inset by half a 1dp stroke (at least 1px), the focus outset and an
            // overdraw of at least 1px, then by 2dp more; the corner radius shrinks by the same
            // 2dp but never below 0. With 1dp = 2px and scaled values of 0 and 1, a 100x40 chip
            // fills 2 to 98 by 2 to 38, and then 6 to 94 by 6 to 34.
            float left = halfStroke + focusOutset + overdraw;
            float top = left;
            float right = getWidth() - halfStroke - focusOutset - overdraw;
            float bottom = getHeight() - halfStroke - focusOutset - overdraw;
            RectF fill = new RectF(left, top, right, bottom);
            float radius = ViewUtils.scaleToScreenWidth(getContext(), 4);
            RectF contentBounds = new RectF(fill);
            float contentInset = ViewUtils.dpToPx(getContext(), 2);
            contentBounds.inset(contentInset, contentInset);
            float contentRadius = radius - contentInset;
            canvas.drawRoundRect(contentBounds,
                    Math.max(0f, contentRadius),
                    Math.max(0f, contentRadius),
                    highlightPaint);
        }
        if (verticalOffset != 0) {
            // save and restore keep the translate from moving the underline drawn after the text.
            canvas.save();
            canvas.translate(0, verticalOffset);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (active && underlineHeight > 0) {
            // The inset is capped at half the width, and right never falls left of left, so a wide
            // inset gives a zero-width bar: width 100 with inset 60 gives 50 to 50.
            float left = Math.min(underlineInset, getWidth() / 2f);
            float right = Math.max(left, getWidth() - underlineInset);
            // The bar sits 2 scaled units above the bottom edge.
            float top = getHeight() - underlineHeight - ViewUtils.scaleToScreenWidth(getContext(), 2);
            canvas.drawRoundRect(left, top, right, top + underlineHeight,
                    underlineHeight, underlineHeight, underlinePaint);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // A focus change alters the text weight and color, so the overlay bounds are refreshed
        // along with it.
        updateTextColors();
        source.updateOverlayBounds();
        source.invalidateOverlay();
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A handler that returns true stops all further handling, including the confirm click.
        if (remoteKeyHandler != null && remoteKeyHandler.handleKey(this, keyCode, event)) {
            return true;
        }
        if (TextFactory.isConfirmKey(keyCode)) {
            super.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        source.updateOverlayBounds();
    }

    public final void updateTextColors() {
        // hasFocus is also true when a descendant holds focus.
        boolean requestFocus = hasFocus();
        // Precedence runs emphasized, then forcedTextColor, then successAccent, accent or active,
        // then focus, then the default color.
        if (emphasized) {
            setTextColor(active ? 0xFF27B0FF : 0xFFFFFFFF);
            // Typeface style 0 is normal; the active flag picks the font family instead of the
            // weight.
            setTypeface(Typeface.create(active ? "sans-serif" : "sans-serif-light", 0));
            return;
        }

        if (forcedTextColor != null) {
            setTextColor(forcedTextColor);
            // Forced colors still turn bold when the chip is focused or active.
            setTypeface(Typeface.DEFAULT,
                    requestFocus || active ? Typeface.BOLD : Typeface.NORMAL);
            return;
        }

        if (successAccent) {
            setTextColor(0xFF27B0FF);
        } else if (accent) {
            setTextColor(0xFF27B0FF);
        } else if (active) {
            setTextColor(0xFF27B0FF);
        } else if (requestFocus) {
            setTextColor(0xFFFFFFFF);
        } else {
            setTextColor(0xFFB9C7DA);
        }
        setTypeface(Typeface.DEFAULT, requestFocus || active ? Typeface.BOLD : Typeface.NORMAL);
    }
}
