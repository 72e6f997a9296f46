package G;

/** Stands in for the media engine's TrackGroup as far as callers use it: a is its number of tracks. */
public final class p0_2 {
    public final int a;

    public p0_2(int length) {
        this.a = length;
    }
}
