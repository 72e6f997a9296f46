/*
 * A Runnable whose int mode chooses one of five jobs on target, with index as the argument. Mode 0
 * focuses a grid cell, modes 1 and 2 notify a DanmakuOverlayView, mode 3 forwards an audio focus
 * change, and any other mode queues a player action.
 */
package app.focus;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.home2.QueuedAction;
import app.playback.EventDispatcher;
import app.player.DanmakuOverlayView;
import app.state.PlayerAction;
import engine.PlayerState;
import util.Assertions;
import util.MathUtil;
import app.util.SerialQueue;
import app.util.WorkerThread;
import app.widget.AudioFocusHolder;
import media.ProtoBuffer;

public final class IndexedRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final int index;

    public IndexedRunnable(final int index, final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ViewGroup grid = BrowsePage.findGrid((LinearLayout) target);
                if (grid == null) return;
                if (grid.getChildCount() == 0) return;
                // Index is clamped to the grid: with 5 children, index 12 focuses child 4 and
                // index -3 focuses child 0.
                grid.getChildAt(Math.max(0, Math.min(index, grid.getChildCount() - 1))).requestFocus();
                return;
            }
            case 1:
                ((DanmakuOverlayView) target).onDataReady(index);
                return;
            case 2: {
                // Same as mode 1, but the overlay is held in the data field of a ProtoBuffer.
                DanmakuOverlayView danmakuOverlayView = (DanmakuOverlayView) ((ProtoBuffer) target).data;
                danmakuOverlayView.onDataReady(index);
                return;
            }
            case 3:
                ((AudioFocusHolder) target).listener.onAudioFocusChange(index);
                return;
            default: {
                final PlayerState state = ((EventDispatcher) target).session;
                final String tag = MathUtil.tag;
                final SerialQueue serialQueue = state.core.queue;
                final PlayerAction playerAction = new PlayerAction(index, 1);
                // This branch must run on the worker's looper; the assertion checks that before
                // the queue's count and value are changed.
                Assertions.check(Looper.myLooper() == ((WorkerThread) serialQueue.worker).handler.getLooper());
                serialQueue.count++;
                serialQueue.post(new QueuedAction(serialQueue, playerAction, 3));
                final Integer previous = (Integer) serialQueue.value;
                // The new index is stored only after the action has been posted with the same
                // index.
                serialQueue.setValue(index);
            }
        }
    }
}
