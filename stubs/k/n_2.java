package k;

/**
 * Stand-in for the media engine's track format: d label, b language, n_3 sample MIME type, k_3
 * codecs, e selection flags, u and v width and height, y frame rate, F channel count, G sample
 * rate, D color info. -1 marks an unknown number.
 */
public final class n_2 {
    public String d;
    public String b;
    public String n_3;
    public String k_3;
    public int e;
    public int u = -1;
    public int v = -1;
    public float y = -1f;
    public int F = -1;
    public int G = -1;
    public f_2 D;
}
