package n;

import java.util.BitSet;

/**
 * Stand-in for the media engine's listener holder: the listener (a), the events gathered for it
 * (b), whether it has events waiting to be flushed (c) and whether it was released (d).
 */
public final class n_2 {
    public final Object a;
    public final Events b = new Events();
    public boolean c;
    public boolean d;

    public n_2(Object listener) {
        this.a = listener;
    }

    /** The set of event numbers gathered since the last flush. */
    public static final class Events {
        public final BitSet set = new BitSet();

        public void a(int event) {
            set.set(event);
        }
    }
}
