package timing;

import android.os.Handler;
import app.player.DanmakuSurfaceView;
import app.player.PlayerModuleView;
import app.player.ShimmerTextView;
import master.flame.danmaku.controller.DrawHandler;

/**
 * A task posted to a view's handler: kind 1 stops a ShimmerTextView, kind 2 is the player page's
 * progress tick, kind 5 resumes a DanmakuSurfaceView's drawing.
 */
public final class DanmakuTimer implements Runnable {
    // The progress tick repeats this often while the player page is in danmaku mode.
    public static final long TICK_MS = 1000L;
    // A surface that is not shown yet is tried again this many times, 100 ms longer each time.
    public static final int RESUME_TRIES = 4;

    public final int kind;
    public final Object target;

    public DanmakuTimer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((ShimmerTextView) target).setShimmering(false);
                return;
            case 2: {
                PlayerModuleView view = (PlayerModuleView) target;
                Handler handler = view.mainHandler;
                // Cleared by the stop paths, which also remove this task; a run already under
                // way ends here.
                if (handler == null || !view.inDanmakuMode) {
                    return;
                }
                long position = view.getCurrentPosition();
                view.lastSyncMs = position;
                view.refreshProgressViews();
                view.maybeSkipEnding(position);
                handler.removeCallbacks(this);
                handler.postDelayed(this, TICK_MS);
                return;
            }
            default: {
                DanmakuSurfaceView view = (DanmakuSurfaceView) target;
                DrawHandler handler = view.handler;
                if (handler == null) {
                    return;
                }
                view.skipFrames++;
                // Resuming a surface that is not on screen yet would draw nothing, so it waits a
                // little, but not for ever.
                if (view.skipFrames > RESUME_TRIES || view.isShown()) {
                    handler.removeMessages(7);
                    handler.sendEmptyMessage(3);
                } else {
                    handler.postDelayed(this, 100L * view.skipFrames);
                }
            }
        }
    }
}
