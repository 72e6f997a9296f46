/*
 * Linear layout that draws a focus ring over its children. The ring is a blurred translucent
 * stroke with a thin white stroke on top, and it is drawn only while the layout or one of its
 * descendants has focus.
 */
package app.home2;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevia.tvbox.MainActivity;

import ui.ViewUtils;

/** Draws a pill-shaped outline and a soft glow around itself while it holds focus. */
public final class FocusBorderLayout extends LinearLayout {
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusBorderLayout(MainActivity context) {
        super(context);
        // LinearLayout normally skips its own drawing pass; clearing this flag makes sure the draw
        // methods run.
        setWillNotDraw(false);
        // BlurMaskFilter is not applied under hardware acceleration, so a software layer is needed
        // for the glow to show.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));

        glowPaint.setStyle(Paint.Style.STROKE);
        // ARGB with alpha 0x33, so the glow is mostly transparent.
        glowPaint.setColor(0x3327B0FF);
        glowPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));
        glowPaint.setMaskFilter(new BlurMaskFilter(
                ViewUtils.dpToPx(context, 18f),
                BlurMaskFilter.Blur.NORMAL
        ));
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the ring lies on top of them.
        super.dispatchDraw(canvas);
        if (!hasFocus()) {
            return;
        }

        // The rectangle is inset by half the stroke width, and at least 1px, so the outer half of
        // the stroke is not cut off at the view's edges.
        final float strokeOffset = Math.max(1f, borderPaint.getStrokeWidth() / 2f);
        // The corner radius is far larger than any view height, so the ends become full
        // semicircles.
        final float radius = ViewUtils.scaleToScreenWidth(getContext(), 999f);
        final float right = getWidth() - strokeOffset;
        final float bottom = getHeight() - strokeOffset;
        // The glow goes first so the sharp white border is painted over its blurred core.
        canvas.drawRoundRect(
                strokeOffset,
                strokeOffset,
                right,
                bottom,
                radius,
                radius,
                glowPaint
        );
        canvas.drawRoundRect(
                strokeOffset,
                strokeOffset,
                right,
                bottom,
                radius,
                radius,
                borderPaint
        );
    }
}
