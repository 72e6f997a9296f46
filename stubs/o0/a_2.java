package o0;

import n.t_2;

/**
 * Stands in for the media engine's PGS cue builder: the bitmap bytes collected so far (a), the
 * 256-entry palette (b) and whether it is set (c), the plane width and height (d, e), the object
 * position (f, g) and the bitmap width and height (h, i).
 */
public final class a_2 {
    public final t_2 a = new t_2();
    public final int[] b = new int[256];
    public boolean c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
}
