package app.playback;

import android.os.SystemClock;
import android.util.SparseArray;

import app.protocol.BaseDecoder;
import media.MediaPipeline;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Collects the player's events: each is stamped with a Transaction, the last one per event id is
 * kept in eventTimes, and the event is handed to every subscriber.
 */
public final class Renderer {
    public final SparseArray eventTimes = new SparseArray();
    public final CopyOnWriteArrayList<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();
    public MediaPipeline pipeline;
    public BaseDecoder decoder;

    public Transaction begin() {
        return newTransaction();
    }

    public Transaction newTransaction() {
        return new Transaction(SystemClock.elapsedRealtime());
    }

    public void send(Transaction transaction, int eventId, Object event) {
        // Events arrive from the playback and decoder threads.
        synchronized (this.eventTimes) {
            this.eventTimes.put(eventId, transaction);
        }
        for (Consumer<Object> subscriber : this.subscribers) {
            subscriber.accept(event);
        }
    }
}
