package data;

import datasource.DataSpec;

import q.p_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the media engine's DataSourceInputStream: reads an opened data source as an
 * InputStream, so parsers can read a manifest straight from the network.
 */
public final class HttpDataSource extends InputStream {
    public final p_2 source;
    public final DataSpec dataSpec;
    public boolean opened;
    public boolean closed;

    public HttpDataSource(p_2 source, DataSpec dataSpec) {
        this.source = source;
        this.dataSpec = dataSpec;
    }

    public void open() throws IOException {
        if (!opened) {
            source.open(dataSpec);
            opened = true;
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int read = read(one, 0, 1);
        return read == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        open();
        if (length == 0) return 0;
        int read = 0;
        // The source may return 0 bytes; an InputStream read must not, before its end.
        while (read == 0) read = source.read(buffer, offset, length);
        return read;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            source.close();
            closed = true;
        }
    }
}
