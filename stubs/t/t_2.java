package t;

import n.ListenerSet;

/**
 * Stand-in for the media engine's analytics events, picked by kind (15: seek started). The
 * project's analytics listener takes only dropped-frame reports, so no kind reaches it.
 */
public final class t_2 implements ListenerSet.Event {
    public final u.a_2 eventTime;
    public final int kind;

    public t_2(u.a_2 eventTime, int kind) {
        this.eventTime = eventTime;
        this.kind = kind;
    }

    public void invoke(Object listener) {
    }
}
