package app.playercore;

import app.core.MediaItem;
import app.core.Payload;
import app.playback.Renderer;
import app.util.SerialQueue;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The player's own state: the item playing, its metadata, the skip-silence option, the queue its
 * work runs on, and where its events go. listeners and messages are one event list under the two
 * names its callers use.
 */
public final class PlayerCore {
    public final Renderer renderer;
    public final SerialQueue queue;
    public final Events listeners;
    public final Events messages;
    public MediaItem currentItem;
    public Payload info;
    public boolean skipSilenceEnabled;

    public PlayerCore(Renderer renderer, SerialQueue queue) {
        this.renderer = renderer;
        this.queue = queue;
        this.listeners = new Events();
        this.messages = this.listeners;
    }

    /**
     * Hands each event to every subscriber, in the order they subscribed.
     */
    public static final class Events {
        public final CopyOnWriteArrayList<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();

        public void sendEvent(int eventId, Object event) {
            for (Consumer<Object> subscriber : this.subscribers) {
                subscriber.accept(event);
            }
        }

        public void send(int eventId, Object event) {
            sendEvent(eventId, event);
        }
    }
}
