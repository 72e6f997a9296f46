package app.profile;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips the profile avatar to a circle: kind 0 for the well behind the picture, kind 1 for the
 * picture itself. Both follow the view's current size, so the clip stays round after relayout.
 */
public final class PlayerView extends ViewOutlineProvider {
    public final int kind;

    public PlayerView(int kind) {
        this.kind = kind;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
