package u;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import n.ListenerSet;
import n.x_2;

/**
 * Stand-in for the media engine's analytics collector: l holds the analytics listeners, n_3 is
 * its handler, o whether a seek start was reported.
 */
public final class e_2 {
    public final ListenerSet l = new ListenerSet();
    public final x_2 n_3 = new x_2(new Handler(Looper.getMainLooper()));
    public boolean o;

    /** The event time for now. */
    public a_2 E() {
        return new a_2(SystemClock.elapsedRealtime());
    }

    /** Sends an event with id eventFlag to the analytics listeners. */
    public void J(a_2 eventTime, int eventFlag, ListenerSet.Event event) {
        l.f(eventFlag, event);
    }
}
