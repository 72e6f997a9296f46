package k;

/** Stand-in for the media engine's live configuration, built from k.s_2. */
public final class t_2 {
    public final s_2 builder;

    public t_2(s_2 builder) {
        this.builder = builder;
    }
}
