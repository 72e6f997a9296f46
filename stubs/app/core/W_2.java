package app.core;

import A0.I_2;
import A0.Z_2;

/** Stand-in for the media engine's track list: a holds one V per track group. */
public final class W_2 {
    public static final W_2 EMPTY = new W_2(Z_2.k);

    public final I_2 a;

    public W_2(I_2 groups) {
        this.a = groups;
    }
}
