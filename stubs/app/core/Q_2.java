package app.core;

/** Stand-in for the media engine's track selection override: track b of group a. */
public final class Q_2 {
    public final P_2 a;
    public final int b;

    public Q_2(P_2 group, int trackIndex) {
        this.a = group;
        this.b = trackIndex;
    }
}
