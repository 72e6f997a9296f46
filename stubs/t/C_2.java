package t;

import java.util.List;

/** Stand-in for the media engine's media source list update sent to the playback thread. */
public final class C_2 {
    public final List a;
    public final G.k0 b;
    public final int c;
    public final long d;

    public C_2(List holders, G.k0 shuffleOrder, int windowIndex, long positionUs) {
        this.a = holders;
        this.b = shuffleOrder;
        this.c = windowIndex;
        this.d = positionUs;
    }
}
