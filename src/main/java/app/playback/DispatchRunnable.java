package app.playback;

import engine.DecoderStats;

/**
 * Hands a decoder's counters to the player's event list on the dispatcher's handler thread.
 */
public final class DispatchRunnable implements Runnable {
    public final EventDispatcher dispatcher;
    public final DecoderStats stats;
    public final int kind;

    public DispatchRunnable(EventDispatcher dispatcher, DecoderStats stats, int kind) {
        this.dispatcher = dispatcher;
        this.stats = stats;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.dispatcher.session.core.listeners.sendEvent(this.kind, this.stats);
    }
}
