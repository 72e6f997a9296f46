package A;

import app.core.F;
import app.core.I_2;

import java.util.concurrent.TimeoutException;

import n.ListenerSet;

/**
 * Stand-in for the media engine's small events and selectors, picked by kind: 28 tells a player
 * listener that release timed out (error 1003); 13 is the codec selector used with the
 * persistent cache.
 */
public final class b_2 implements ListenerSet.Event {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }

    public void invoke(Object listener) {
        if (kind == 28 && listener instanceof I_2) {
            ((I_2) listener).b(new F("Player release timed out.", new TimeoutException(), 1003));
        }
    }
}
