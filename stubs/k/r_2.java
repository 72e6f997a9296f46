package k;

/** Stand-in for the media engine's clipping properties, built from O.r_2. */
public final class r_2 {
    public final O.r_2 builder;

    public r_2(O.r_2 builder) {
        this.builder = builder;
    }
}
