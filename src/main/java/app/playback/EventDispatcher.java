/*
 * Posts player events to an optional Handler, bound to a PlayerState session. Every post is
 * skipped when there is no handler. Mode 0 wraps decoder stats in a DispatchRunnable and any other
 * mode wraps them in a ListenerDispatch, after both briefly take the stats object's lock. Media
 * item updates go out as UiActionTask code 4.
 */
package app.playback;

import android.os.Handler;

import app.core.MediaItem;
import app.ui.UiActionTask;
import engine.DecoderStats;
import engine.PlayerState;
import listeners.ListenerDispatch;

import java.util.Objects;

public final class EventDispatcher {
    public final int mode;
    public final Handler handler;
    public final PlayerState session;

    private final void postOnHandler(DecoderStats target) {
        // synchronizes with the writers before the stats are handed to the handler thread
        synchronized (target) {
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new DispatchRunnable(this, target, 1));
        }
    }

    public final void dispatch(DecoderStats target) {
        switch (this.mode) {
            case 0:
                postOnHandler(target);
                return;
            default:
                // The same empty lock as in postOnHandler, taken before handing the stats on.
                synchronized (target) {
                }
                Handler handler = this.handler;
                if (handler != null) {
                    handler.post(new ListenerDispatch(this, target, 1));
                }
                return;
        }
    }

    public void notifyListener(MediaItem update) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new UiActionTask(this, update, 4));
        }
    }

    /**
     * Mode 1 keeps the handler as given, even null. Other modes require a non-null handler
     * whenever a session is given and drop the handler when there is no session, so such a
     * dispatcher never posts.
     */
    public EventDispatcher(Handler handler, PlayerState session, int mode) {
        this.mode = mode;
        Handler handler2 = handler;
        PlayerState playerState = session;
        switch (mode) {
            case 1:
                this.handler = handler2;
                this.session = playerState;
                return;
            default:
                if (playerState != null) {
                    this.handler = Objects.requireNonNull(handler2);
                } else {
                    this.handler = null;
                }
                this.session = playerState;
                return;
        }
    }
}
