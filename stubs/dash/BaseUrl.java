package dash;

/** Stands in for the media engine's DASH BaseUrl: an absolute base URL of a representation. */
public final class BaseUrl {
    public final String url;

    public BaseUrl(String url) {
        this.url = url;
    }
}
