package datasource;

import android.net.Uri;

import app.ui.CachedBitmap;

import q.D_2;
import q.p_2;
import q.w_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the media engine's DefaultHttpDataSource: reads a byte range of an http(s) URL
 * with HttpURLConnection, sending a Range header for partial requests and following redirects
 * (across http and https only when allowed). A status outside 2xx throws q.w_2.
 */
public class HttpDataSourceFactory implements p_2 {
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;
    public final Map defaultRequestProperties;
    public final D_2 transferListener;

    public HttpURLConnection connection;
    public InputStream input;
    public DataSpec dataSpec;
    public Map<String, List<String>> responseHeaders = Collections.emptyMap();
    public long bytesRemaining;

    public HttpDataSourceFactory(int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects,
            Map defaultRequestProperties, D_2 transferListener) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.defaultRequestProperties = defaultRequestProperties == null
                ? Collections.emptyMap() : new LinkedHashMap(defaultRequestProperties);
        this.transferListener = transferListener;
    }

    /** The request properties are copied under the holder's lock, as its writer changes them there. */
    public HttpDataSourceFactory(int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects,
            CachedBitmap requestProperties) {
        this(connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects, copy(requestProperties), null);
    }

    private static Map copy(CachedBitmap requestProperties) {
        if (requestProperties == null) return Collections.emptyMap();
        synchronized (requestProperties) {
            return new HashMap((Map) requestProperties.entries);
        }
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        this.dataSpec = spec;
        URL url = new URL(spec.uri.toString());
        HttpURLConnection opened = null;
        // Redirects are followed by hand so a switch between http and https can be refused.
        for (int redirects = 0; redirects <= 20; redirects++) {
            // The spec's httpMethod and httpBody are never applied here, so each request goes out
            // as a plain GET with no body, unlike the engine's DefaultHttpDataSource, which sends
            // the method and body the DataSpec carries.
            HttpURLConnection candidate = (HttpURLConnection) url.openConnection();
            candidate.setConnectTimeout(connectTimeoutMs);
            candidate.setReadTimeout(readTimeoutMs);
            candidate.setInstanceFollowRedirects(false);
            for (Object entry : defaultRequestProperties.entrySet()) {
                Map.Entry header = (Map.Entry) entry;
                candidate.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
            for (Object entry : spec.httpRequestHeaders.entrySet()) {
                Map.Entry header = (Map.Entry) entry;
                candidate.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
            if (spec.position != 0L || spec.length != -1L) {
                String range = "bytes=" + spec.position + "-";
                if (spec.length != -1L) range += (spec.position + spec.length - 1L);
                candidate.setRequestProperty("Range", range);
            }
            // Identity encoding keeps byte offsets meaningful for ranges and the cache.
            candidate.setRequestProperty("Accept-Encoding", "identity");
            int code = candidate.getResponseCode();
            if (code == 300 || code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                String location = candidate.getHeaderField("Location");
                candidate.disconnect();
                if (location == null) throw new w_2(code, "redirect without Location", Collections.emptyMap());
                URL next = new URL(url, location);
                if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                    throw new data.DataSourceException("Disallowed cross-protocol redirect");
                }
                url = next;
                continue;
            }
            opened = candidate;
            break;
        }
        if (opened == null) throw new data.DataSourceException("Too many redirects");
        this.connection = opened;
        int code = opened.getResponseCode();
        this.responseHeaders = opened.getHeaderFields();
        // A 416 answer throws w_2 here like any other non-2xx code, unlike the engine's
        // DefaultHttpDataSource, which treats 416 at a position equal to the document size as an
        // open source with nothing left to read.
        if (code < 200 || code > 299) {
            Map<String, List<String>> headers = this.responseHeaders;
            String message = opened.getResponseMessage();
            closeConnection();
            throw new w_2(code, message, headers);
        }
        this.input = opened.getInputStream();
        long contentLength = opened.getContentLengthLong();
        // A server that ignores the Range header answers 200 with the whole body, so the bytes
        // before the requested position are skipped here.
        if (code == 200 && spec.position > 0L) {
            long toSkip = spec.position;
            byte[] skipBuffer = new byte[8192];
            while (toSkip > 0L) {
                int read = input.read(skipBuffer, 0, (int) Math.min(skipBuffer.length, toSkip));
                if (read < 0) throw new EOFException();
                toSkip -= read;
            }
            if (contentLength >= 0L) contentLength -= spec.position;
        }
        if (spec.length != -1L) {
            bytesRemaining = contentLength >= 0L ? Math.min(spec.length, contentLength) : spec.length;
        } else {
            bytesRemaining = contentLength >= 0L ? contentLength : -1L;
        }
        if (transferListener != null) transferListener.a(this, spec, true);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        if (bytesRemaining == 0L) return -1;
        int toRead = bytesRemaining == -1L ? length : (int) Math.min(length, bytesRemaining);
        int read = input.read(buffer, offset, toRead);
        if (read == -1) {
            if (bytesRemaining > 0L) throw new EOFException("HTTP source ended early");
            return -1;
        }
        if (bytesRemaining != -1L) bytesRemaining -= read;
        if (transferListener != null) transferListener.d(this, dataSpec, true, read);
        return read;
    }

    @Override
    public Uri t() {
        return connection == null ? null : Uri.parse(connection.getURL().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public void close() throws IOException {
        boolean wasOpen = connection != null;
        try {
            if (input != null) input.close();
        } finally {
            input = null;
            closeConnection();
            if (wasOpen && transferListener != null && dataSpec != null) {
                transferListener.b(this, dataSpec, true);
            }
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
