package q;

import android.net.Uri;

import datasource.DataSpec;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the media engine's DataSource: opened for one DataSpec, read until it returns -1,
 * then closed. open returns the number of bytes the read will give, or -1 when unknown.
 */
public interface p_2 extends c_2 {
    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    /** The uri actually read, after redirects; null when not open. */
    Uri t();

    void close() throws IOException;

    default Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    /** The engine's name for open. */
    default long m(DataSpec dataSpec) throws IOException {
        return open(dataSpec);
    }
}
