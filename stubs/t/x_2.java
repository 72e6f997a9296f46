package t;

/** Stand-in for the media engine's playlist entry: uid a, source b. */
public final class x_2 {
    public final Object a;
    public final G.a_2 b;

    public x_2(Object uid, G.a_2 mediaSource) {
        this.a = uid;
        this.b = mediaSource;
    }
}
