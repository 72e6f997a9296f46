package t;

/** Stand-in for the media engine's media source holder: a the source, b its uid. */
public final class V {
    public final G.a_2 a;
    public final Object b = new Object();
    public final boolean useLazyPreparation;

    public V(G.a_2 mediaSource, boolean useLazyPreparation) {
        this.a = mediaSource;
        this.useLazyPreparation = useLazyPreparation;
    }
}
