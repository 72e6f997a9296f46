package app.gesture;

import android.content.Context;
import android.widget.FrameLayout;

/** Transparent layer over the video that takes the player's touch gestures. */
public final class GestureOverlay extends FrameLayout {
    public GestureOverlay(Context context) {
        super(context);
    }
}
