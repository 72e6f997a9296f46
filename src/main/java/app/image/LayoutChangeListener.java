/*
 * Responds to layout changes in one of two ways, chosen by kind. Kind 0 posts a LayoutScrollTask
 * on the view. Any other kind treats the target as a DanmakuOverlayView and resizes its danmaku
 * surface to the new bounds. On that path the overlay's start task is also posted while the
 * overlay is still waiting for a layout.
 */
package app.image;

import android.view.View;

import app.player.DanmakuOverlayView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0: {
                LayoutScrollTask target = (LayoutScrollTask) this.target;
                view.post(target);
                view.postOnAnimation(target);
                return;
            }
            default:
                DanmakuOverlayView overlay = (DanmakuOverlayView) this.target;
                // Size comes from the new bounds only and the old bounds are ignored, so every
                // layout pass with a positive size resizes again, even when the size has not
                // changed.
                int width = right - left;
                int height = bottom - top;
                View flameSurface = DanmakuOverlayView.viewOf(overlay.flameView);
                // Other views sharing this listener are skipped, and so are zero-sized passes such
                // as 0 by 720, so resizeDanmaku only receives positive dimensions.
                if (view == flameSurface && width > 0 && height > 0) {
                    overlay.flameView.resizeDanmaku(width, height, overlay.config);
                    if (overlay.awaitingLayout) {
                        overlay.postStartTask();
                    }
                }
        }
    }
}
