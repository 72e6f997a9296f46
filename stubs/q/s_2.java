package q;

import android.net.Uri;

import datasource.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stands in for the media engine's FileDataSource: reads a byte range of a local file (a file
 * uri or a plain path). The cache reads its stored spans through it.
 */
public final class s_2 implements p_2 {
    public final boolean useFileChannel;
    public RandomAccessFile file;
    public Uri uri;
    public long bytesRemaining;

    public s_2(boolean useFileChannel) {
        this.useFileChannel = useFileChannel;
    }

    /**
     * Unlike the engine's FileDataSource, which reports each transfer's start, bytes and end to
     * its transfer listeners, this stub keeps no listeners and tells no one.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String path = "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : uri.toString();
        file = new RandomAccessFile(new File(path), "r");
        long available = file.length() - dataSpec.position;
        if (available < 0L) throw new EOFException("Position past end of " + path);
        file.seek(dataSpec.position);
        bytesRemaining = dataSpec.length == -1L ? available : dataSpec.length;
        if (bytesRemaining > available) throw new EOFException("Range past end of " + path);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        if (bytesRemaining == 0L) return -1;
        int read = file.read(buffer, offset, (int) Math.min(length, bytesRemaining));
        if (read > 0) bytesRemaining -= read;
        return read;
    }

    @Override
    public Uri t() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (file != null) file.close();
        } finally {
            file = null;
            uri = null;
        }
    }
}
