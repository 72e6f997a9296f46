package master.flame.danmaku.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/** Stand-in for the danmaku engine's canvas helper. */
public final class DrawHelper {
    // When set, each frame first wipes the canvas to transparent; a plain view's canvas is
    // already clear, so the overlay turns it off.
    public static boolean c = true;

    public static void clearCanvas(Canvas canvas) {
        if (c) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }
}
