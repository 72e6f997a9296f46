package n;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the media engine's listener set: listeners added with a, removed with e, events
 * sent with f, all dropped by d (release).
 */
public final class ListenerSet {
    /** One event, applied to each listener. */
    public interface Event {
        void invoke(Object listener);
    }

    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public boolean released;

    public void a(Object listener) {
        if (!released && listener != null) {
            listeners.add(listener);
        }
    }

    public void e(Object listener) {
        listeners.remove(listener);
    }

    public void f(int eventFlag, Event event) {
        for (Object listener : listeners) {
            event.invoke(listener);
        }
    }

    public void d() {
        listeners.clear();
        released = true;
    }
}
