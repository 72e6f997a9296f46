package cache;

import data.DataSourceException;

import datasource.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Stands in for the media engine's CacheWriter: reads a whole DataSpec through a caching source so
 * that every byte of it ends up in the cache. Setting canceled stops it at the next read.
 */
public final class CacheTask {
    public final CacheDataSourceCreator dataSource;
    public final DataSpec dataSpec;
    public volatile boolean canceled;
    public long bytesCached;

    public CacheTask(CacheDataSourceCreator dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    public void cache() throws InterruptedIOException, DataSourceException, CacheException {
        if (canceled) throw new InterruptedIOException("Canceled");
        byte[] buffer = new byte[128 * 1024];
        try {
            dataSource.open(dataSpec);
            while (true) {
                if (canceled || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("Canceled");
                }
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == -1) break;
                bytesCached += read;
            }
        } catch (InterruptedIOException | DataSourceException | CacheException e) {
            throw e;
        } catch (IOException e) {
            throw new DataSourceException(e);
        } finally {
            try {
                dataSource.close();
            } catch (IOException ignored) {
                // The bytes already read stay cached; a close failure loses nothing more.
            }
        }
    }

    public void execute() throws InterruptedIOException, DataSourceException, CacheException {
        cache();
    }
}
