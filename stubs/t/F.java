package t;

import app.core.O_2;

/** Stand-in for the media engine's seek position: timeline a, window b, position c in microseconds. */
public final class F {
    public final O_2 a;
    public final int b;
    public final long c;

    public F(O_2 timeline, int windowIndex, long positionUs) {
        this.a = timeline;
        this.b = windowIndex;
        this.c = positionUs;
    }
}
