package r;

import cache.CacheDataSourceCreator;
import cache.SimpleCache;

import q.p_2;

/** Stands in for the media engine's CacheDataSource under its engine name (see cache.CacheDataSourceCreator). */
public final class e_2 extends CacheDataSourceCreator {
    public e_2(v_2 cache, p_2 upstream, p_2 cacheReadSource, d_2 cacheWriteSink, int flags) {
        super((SimpleCache) cache, upstream, cacheReadSource, cacheWriteSink, flags);
    }
}
