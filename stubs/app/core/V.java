package app.core;

/**
 * Stand-in for one group of the media engine's track list: a is the track count, b the group and
 * e which of its tracks are selected.
 */
public final class V {
    public final int a;
    public final P_2 b;
    public final boolean[] e;

    public V(P_2 group, boolean[] selected) {
        this.a = group.d.length;
        this.b = group;
        this.e = selected;
    }
}
