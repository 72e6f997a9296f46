package r;

/**
 * Stands in for the media engine's NoOpCacheEvictor: the cache never evicts on its own; the app
 * empties it through PlaybackCacheManager.clearCache.
 */
public final class s_2 {
}
