package m;

import A0.I_2;

/** Stand-in for the media engine's cue group: b is the empty one at time zero. */
public final class c_2 extends A0.p_2 {
    public static final A0.p_2 b = new c_2(A0.Z_2.k);

    public final I_2 cues;

    public c_2(I_2 cues) {
        this.cues = cues;
    }
}
