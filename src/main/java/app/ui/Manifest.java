package app.ui;

/** A parsed HLS playlist: a master playlist of variants or a media playlist of segments. */
public abstract class Manifest {
    public final String baseUri;

    protected Manifest(String baseUri) {
        this.baseUri = baseUri;
    }
}
