/*
 * Value object for the URI and search query a request came from, equal when both fields match.
 */
package app.core;

/** A media item's request metadata: the URI and search query it came from (ContentKey.cacheKey). */
public final class ShimmerTask {
    /**
     * Shared instance with neither value set; it equals any other instance built from two nulls.
     */
    public static final ShimmerTask DEFAULT = new ShimmerTask(null, null);

    public final String mediaUri;
    public final String searchQuery;

    public ShimmerTask(String mediaUri, String searchQuery) {
        this.mediaUri = mediaUri;
        this.searchQuery = searchQuery;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShimmerTask && java.util.Objects.equals(mediaUri, ((ShimmerTask) o).mediaUri) && java.util.Objects.equals(searchQuery, ((ShimmerTask) o).searchQuery);
    }

    @Override
    public int hashCode() {
        // Objects.hash gives equal pairs equal hashes, null fields included, which keeps it
        // consistent with equals.
        return java.util.Objects.hash(mediaUri, searchQuery);
    }
}
