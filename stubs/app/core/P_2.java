package app.core;

/** Stand-in for the media engine's track group: c is the track type (1 audio, 2 video, 3 text), d the formats. */
public final class P_2 {
    public final int c;
    public final k.n_2[] d;

    public P_2(int type, k.n_2... formats) {
        this.c = type;
        this.d = formats;
    }
}
