package v;

import app.playback.EventDispatcher;

/**
 * Stands in for the media engine's posted audio sink error report: on the dispatcher's handler
 * thread it sends the error to the player's event list under the given event id.
 */
public final class AudioErrorNotifier implements Runnable {
    public final EventDispatcher dispatcher;
    public final Exception error;
    public final int kind;

    public AudioErrorNotifier(EventDispatcher dispatcher, Exception error, int kind) {
        this.dispatcher = dispatcher;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (dispatcher.session != null) {
            dispatcher.session.core.listeners.sendEvent(kind, error);
        }
    }
}
