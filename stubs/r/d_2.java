package r;

import cache.CacheDataSource;
import cache.SimpleCache;

/** Stands in for the media engine's CacheDataSink under its engine name (see cache.CacheDataSource). */
public final class d_2 extends CacheDataSource {
    public d_2(v_2 cache) {
        super((SimpleCache) cache);
    }
}
