package listeners;

import app.playback.EventDispatcher;
import engine.DecoderStats;

/**
 * Stand-in for the media engine's listener call that hands a decoder's counters to the player's
 * listeners on the dispatcher's handler thread.
 */
public final class ListenerDispatch implements Runnable {
    public final EventDispatcher dispatcher;
    public final DecoderStats stats;
    public final int kind;

    public ListenerDispatch(EventDispatcher dispatcher, DecoderStats stats, int kind) {
        this.dispatcher = dispatcher;
        this.stats = stats;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.dispatcher.session.core.listeners.sendEvent(this.kind, this.stats);
    }
}
