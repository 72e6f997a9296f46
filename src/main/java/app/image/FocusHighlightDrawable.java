/*
 * Draws a rounded focus outline, a translucent fill and a second outline over a host view, but
 * only while a chosen target view holds focus and both views are visible. The target defaults to
 * the host. With searchDescendants set, focus on a descendant inside a target ViewGroup also
 * counts. Alpha and color-filter changes go to all three paints, and the corner radius comes from
 * a screen-width scale with a 4px floor.
 */
package app.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import ui.ViewUtils;

public final class FocusHighlightDrawable extends Drawable {
    public final View host;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    /**
     * View whose focus decides whether anything is drawn; draw falls back to host when this is
     * null.
     */
    public View focusTarget;
    public boolean emphasized;
    public boolean searchDescendants;
    public int fillColor = 0x332B3442;

    public FocusHighlightDrawable(View host) {
        this.host = host;
        this.focusTarget = host;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ViewUtils.dpToPx(host.getContext(), 1));
        strokePaint.setColor(0xFFFFFFFF);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(ViewUtils.dpToPx(host.getContext(), 1));
        shadowPaint.setColor(0x3327B0FF);
    }

    @Override
    public void draw(Canvas canvas) {
        View target = focusTarget == null ? host : focusTarget;
        boolean focused = target.hasFocus();
        if (!focused && searchDescendants && target instanceof ViewGroup) {
            // Treat the target as focused when a descendant holds focus.
            View descendantFocus = ((ViewGroup) target).findFocus();
            // Walks up from the focused descendant. Reaching target marks it focused, and a parent
            // that is not a View ends the walk.
            while (descendantFocus != null) {
                if (descendantFocus == target) {
                    focused = true;
                    break;
                }
                if (!(descendantFocus.getParent() instanceof View)) {
                    break;
                }
                descendantFocus = (View) descendantFocus.getParent();
            }
        }
        // Nothing is drawn unless focused is true and both host and target are VISIBLE.
        if (!focused || host.getVisibility() != View.VISIBLE || target.getVisibility() != View.VISIBLE) {
            return;
        }
        // Insets by half the stroke width, but at least 1px, so the stroke lies inside the bounds;
        // a 3px stroke gives a 1.5px inset.
        float inset = Math.max(1, strokePaint.getStrokeWidth() / 2);
        float left = getBounds().left + inset;
        float top = getBounds().top + inset;
        float right = getBounds().right - inset;
        float bottom = getBounds().bottom - inset;
        bounds.set(left, top, right, bottom);
        // focused is always true by this point, so the fill is drawn whenever fillColor is
        // non-zero.
        int fill = emphasized || focused ? fillColor : 0;
        if (fill != 0) {
            fillPaint.setColor(fill);
            canvas.drawRoundRect(bounds, cornerRadius(), cornerRadius(), fillPaint);
        }
        if (focused) {
            canvas.drawRoundRect(bounds, cornerRadius(), cornerRadius(), shadowPaint);
        }
        canvas.drawRoundRect(bounds, cornerRadius(), cornerRadius(), strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
        shadowPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The radius is the screen-width scaling of 4, never below 4px.
     */
    public float cornerRadius() {
        float dp = emphasized
                ? ViewUtils.scaleToScreenWidth(host.getContext(), 4)
                : ViewUtils.scaleToScreenWidth(host.getContext(), 4);
        return Math.max(4, dp);
    }
}
