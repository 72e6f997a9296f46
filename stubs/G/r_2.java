package G;

/** Stand-in for the media engine's default media source factory. */
public final class r_2 {
    public final j0.e_2 dataSourceFactory;
    public final O.l_2 extractorsFactory;

    public r_2(j0.e_2 dataSourceFactory, O.l_2 extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    /** The source for an item. */
    public a_2 c(k.x_2 item) {
        return new a_2(item, dataSourceFactory);
    }
}
