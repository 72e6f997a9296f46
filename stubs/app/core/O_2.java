package app.core;

import android.util.Pair;

/** Stand-in for the media engine's timeline: one window and one period per playlist item. */
public abstract class O_2 {
    /** Number of windows. */
    public abstract int o();

    /** Fills window with the item at index and hands it back. */
    public abstract N_2 m(int index, N_2 window, long defaultPositionProjectionUs);

    /** Index of the period with this uid, or -1. */
    public abstract int b(Object uid);

    /** Whether the timeline is empty. */
    public final boolean p() {
        return o() == 0;
    }

    /** The period uid and position for a window position in microseconds. */
    public final Pair i(N_2 window, Object period, int windowIndex, long windowPositionUs) {
        m(windowIndex, window, 0L);
        return Pair.create(window.uid, windowPositionUs);
    }
}
