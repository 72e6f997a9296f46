package app.profile;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to its outline. Kinds 0 and 1 (the profile avatar's well and image), 2 (the header
 * avatar's circle frame) and 3 (the header avatar image) are circles; any other kind is a
 * rectangle with corners of a tenth of the shorter side.
 */
public final class ClipOutlineProvider extends ViewOutlineProvider {
    public final int kind;

    public ClipOutlineProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                outline.setOval(0, 0, width, height);
                return;
            default:
                outline.setRoundRect(0, 0, width, height, Math.min(width, height) / 10f);
        }
    }
}
