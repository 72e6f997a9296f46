package datasource;

import q.p_2;
import q.s_2;

/**
 * Stands in for the media engine's FileDataSource.Factory: makes the file sources the cache reads
 * its stored spans through.
 */
public final class DataSourceBuilder {
    public p_2 build() {
        return new s_2(false);
    }

    public p_2 createDataSource() {
        return build();
    }
}
