package cache;

import android.net.Uri;

import datasource.DataSpec;

import q.p_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the media engine's CacheDataSource: reads a byte range from the cache where it is
 * stored and from upstream for each gap, writing what upstream gives into the cache through the
 * sink. An upstream read to the end of the resource records the resource's length.
 */
public class CacheDataSourceCreator implements p_2 {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    public final SimpleCache cache;
    public final p_2 upstream;
    public final p_2 cacheReadSource;
    public final CacheDataSource cacheWriteSink;
    public final int flags;

    public DataSpec dataSpec;
    public String key;
    public long readPosition;
    public long bytesRemaining;
    /** The source being read now: a cache span, upstream, or null between them. */
    public p_2 current;
    public boolean currentIsUpstream;
    /** Whether the current upstream read runs to the end of the resource. */
    public boolean upstreamUnbounded;
    public long currentRemaining;

    public CacheDataSourceCreator(SimpleCache cache, p_2 upstream, p_2 cacheReadSource,
            CacheDataSource cacheWriteSink, int flags) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadSource = cacheReadSource;
        this.cacheWriteSink = cacheWriteSink;
        this.flags = flags;
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        dataSpec = spec;
        key = spec.cacheKey();
        readPosition = spec.position;
        long contentLength = contentLength();
        if (spec.length != -1L) {
            bytesRemaining = spec.length;
        } else {
            bytesRemaining = contentLength >= 0L ? Math.max(0L, contentLength - spec.position) : -1L;
        }
        if (bytesRemaining != 0L) openNext();
        return bytesRemaining;
    }

    private long contentLength() {
        CachedContent content = cache.contentIndex.getContent(key);
        return content == null ? -1L : content.contentLength;
    }

    /** Opens the cache span holding readPosition, or upstream up to the next span. */
    private void openNext() throws IOException {
        CachedContent content = cache.contentIndex.getContent(key);
        java.util.Map.Entry<Long, java.io.File> span = content == null ? null : content.spanAt(readPosition);
        if (span != null) {
            long available = span.getKey() + span.getValue().length() - readPosition;
            long length = bytesRemaining == -1L ? available : Math.min(available, bytesRemaining);
            try {
                cacheReadSource.open(new DataSpec(Uri.fromFile(span.getValue()), 0L, 1, null, null,
                        readPosition - span.getKey(), length, null, 0));
                current = cacheReadSource;
                currentIsUpstream = false;
                currentRemaining = length;
                return;
            } catch (IOException e) {
                try {
                    cacheReadSource.close();
                } catch (IOException ignored) {
                }
                // A span that cannot be read is fetched again unless errors should fail the read.
                if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw e;
            }
        }
        long nextSpan = content == null ? -1L : content.nextSpanStart(readPosition);
        long length = bytesRemaining;
        if (nextSpan != -1L && (length == -1L || nextSpan - readPosition < length)) {
            length = nextSpan - readPosition;
        }
        upstreamUnbounded = length == -1L;
        long opened = upstream.open(dataSpec.subrange(readPosition, length));
        current = upstream;
        currentIsUpstream = true;
        currentRemaining = length == -1L ? opened : length;
        if (upstreamUnbounded && opened != -1L) {
            // Upstream told the length of the rest of the resource.
            cache.setContentLength(key, readPosition + opened);
            if (bytesRemaining == -1L) bytesRemaining = opened;
        } else {
            // A partial response names the whole resource's length after the '/' of Content-Range.
            long total = totalFromContentRange(upstream.getResponseHeaders());
            if (total > 0L) {
                cache.setContentLength(key, total);
                if (bytesRemaining == -1L) bytesRemaining = total - readPosition;
            }
        }
        if (cacheWriteSink != null) {
            cacheWriteSink.open(dataSpec.subrange(readPosition, length));
        }
    }

    private static long totalFromContentRange(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null || !"Content-Range".equalsIgnoreCase(header.getKey())
                    || header.getValue() == null || header.getValue().isEmpty()) {
                continue;
            }
            String value = header.getValue().get(0);
            int slash = value.lastIndexOf('/');
            try {
                return slash < 0 ? -1L : Long.parseLong(value.substring(slash + 1).trim());
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
        return -1L;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        while (true) {
            if (bytesRemaining == 0L) return -1;
            if (current == null) openNext();
            int toRead = bytesRemaining == -1L ? length : (int) Math.min(length, bytesRemaining);
            int read;
            try {
                read = current.read(buffer, offset, toRead);
            } catch (IOException e) {
                if (currentIsUpstream && cacheWriteSink != null) cacheWriteSink.discard();
                throw e;
            }
            if (read == -1) {
                // Upstream is closed once its range is read, so its end here is the resource's end.
                boolean wasUpstream = currentIsUpstream;
                closeCurrent();
                if (wasUpstream) {
                    // The end of the resource: its length is now known.
                    cache.setContentLength(key, readPosition);
                    bytesRemaining = 0L;
                    return -1;
                }
                if (bytesRemaining == -1L && contentLength() >= 0L && readPosition >= contentLength()) {
                    bytesRemaining = 0L;
                }
                continue;
            }
            if (currentIsUpstream && cacheWriteSink != null) cacheWriteSink.write(buffer, offset, read);
            readPosition += read;
            if (bytesRemaining != -1L) bytesRemaining -= read;
            if (currentRemaining != -1L) {
                currentRemaining -= read;
                if (currentRemaining == 0L) closeCurrent();
            }
            return read;
        }
    }

    private void closeCurrent() throws IOException {
        p_2 source = current;
        boolean wasUpstream = currentIsUpstream;
        current = null;
        if (source == null) return;
        try {
            source.close();
        } finally {
            if (wasUpstream && cacheWriteSink != null) cacheWriteSink.close();
        }
    }

    @Override
    public Uri t() {
        return current == null ? (dataSpec == null ? null : dataSpec.uri) : current.t();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return currentIsUpstream && current != null ? current.getResponseHeaders() : upstream.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        try {
            if (current != null && currentIsUpstream && cacheWriteSink != null) {
                // Bytes read so far are kept; the span ends where the reader stopped.
                cacheWriteSink.close();
                currentIsUpstream = false;
            }
            closeCurrent();
        } finally {
            current = null;
            dataSpec = null;
        }
    }
}
