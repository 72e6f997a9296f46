package datasource;

import java.io.IOException;

/**
 * An opened source of bytes: extractors read from it and close it when done.
 */
public interface CacheKeyFactory {
    /** Reads up to length bytes; returns -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
