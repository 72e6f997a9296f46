package t;

import app.core.N_2;
import app.core.O_2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the media engine's playlist timeline: one window per entry (t.x_2), d of them. */
public final class b0_2 extends O_2 {
    public final List items;
    public final G.k0 shuffleOrder;
    public final int d;

    public b0_2(List entries, G.k0 shuffleOrder) {
        this.items = new ArrayList(entries);
        this.shuffleOrder = shuffleOrder;
        this.d = items.size();
    }

    /** The first window, or -1 when empty. */
    public int a(boolean shuffleModeEnabled) {
        return d == 0 ? -1 : 0;
    }

    @Override
    public int o() {
        return d;
    }

    @Override
    public N_2 m(int index, N_2 window, long defaultPositionProjectionUs) {
        window.uid = ((x_2) items.get(index)).a;
        window.l = 0L;
        return window;
    }

    @Override
    public int b(Object uid) {
        for (int i = 0; i < d; i++) {
            if (((x_2) items.get(i)).a == uid) {
                return i;
            }
        }
        return -1;
    }
}
