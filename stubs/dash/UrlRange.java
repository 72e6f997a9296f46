package dash;

/**
 * Stands in for the media engine's RangedUri: a URL relative to the representation's base URL and
 * a byte range in it (length -1: to the end).
 */
public final class UrlRange {
    public final String url;
    public final long start;
    public final long length;

    public UrlRange(String url, long start, long length) {
        this.url = url == null ? "" : url;
        this.start = start;
        this.length = length;
    }
}
