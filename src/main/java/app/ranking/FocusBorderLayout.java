/*
 * A LinearLayout that draws a white rounded outline over its children while it or any descendant
 * holds focus. The stroke width is set once in the constructor, and dispatchDraw draws the outline
 * after the children so it sits on top of them.
 */
package app.ranking;

import ui.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

public final class FocusBorderLayout extends LinearLayout {

    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusBorderLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(ViewUtils.scaleToScreenWidth(context, 1));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!hasFocus()) return;

        Paint paint = borderPaint;
        // The stroke is centered on the rectangle edge, so an inset of half its width, at least 1,
        // keeps it inside the view. For example, a stroke of 3 gives an inset of 1.5.
        float inset = Math.max(1, paint.getStrokeWidth() / 2f);
        float radius = ViewUtils.scaleToScreenWidth(getContext(), 5);
        canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, radius, radius, paint);
    }
}
