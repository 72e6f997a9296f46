package G;

/** Stand-in for the media engine's media source: the item and the data source factory to read it with. */
public final class a_2 {
    public final k.x_2 item;
    public final j0.e_2 dataSourceFactory;

    public a_2(k.x_2 item, j0.e_2 dataSourceFactory) {
        this.item = item;
        this.dataSourceFactory = dataSourceFactory;
    }
}
