package cache;

import datasource.DataSpec;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the media engine's CacheDataSink: writes the bytes read from upstream into a new
 * span of the cache, committed when closed.
 */
public class CacheDataSource {
    public final SimpleCache cache;
    public String key;
    public long position;
    public File file;
    public OutputStream output;

    public CacheDataSource(SimpleCache cache) {
        this.cache = cache;
    }

    public void open(DataSpec dataSpec) throws CacheException {
        key = dataSpec.cacheKey();
        position = dataSpec.position;
        file = cache.startFile(key, position);
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            file = null;
            throw new CacheException(e);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws CacheException {
        if (output == null) return;
        try {
            // Every byte of one open goes into a single span file in this stub, unlike the media
            // engine's CacheDataSink, which starts a new file whenever its fragment size is
            // reached.
            output.write(buffer, offset, length);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    public void close() throws CacheException {
        if (output == null) return;
        try {
            output.close();
            cache.commitFile(key, position, file);
        } catch (IOException e) {
            file.delete();
            throw new CacheException(e);
        } finally {
            output = null;
            file = null;
        }
    }

    /** Drops what was written, for a read that failed part way. */
    public void discard() {
        if (output == null) return;
        try {
            output.close();
        } catch (IOException ignored) {
        }
        file.delete();
        output = null;
        file = null;
    }
}
