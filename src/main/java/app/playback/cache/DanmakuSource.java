/*
 * Bundles several unrelated roles into one class, chosen by the kind that each constructor sets,
 * with the four Object slots holding different state per kind. Kind 0 runs a loopback HTTP proxy.
 * openVodSession registers headers and a cache session under a random id and returns a local URL.
 * handleRequest decodes such URLs, rewrites HLS playlists and DASH manifests so media links point
 * back at the proxy, and streams media through the playback cache with single byte-range support.
 * Kind 3 keeps a focus highlight drawable on the overlay of a view's parent, kind 9 picks weighted
 * variants while skipping blocked ones, kind 2 collects protobuf fields through the FieldVisitor
 * callbacks, and kinds 6 and 8 decode bitmap subtitle packets into Cue bitmaps in x. Methods that
 * read the slots cast them to the types their kind stored, so using one on an instance of another
 * kind can fail with ClassCastException.
 */
package app.playback.cache;

import A0.E_2;
import A0.I_2;
import A0.Z_2;

import app.catalog.FieldVisitor;
import app.image.FocusHighlightDrawable;
import app.ui.CachedBitmap;
import app.ui.EntryComparator;
import app.ui.UiActionTask;

import ui.ViewUtils;

import media.CacheCleanupTask;
import media.ProtoBuffer;

import app.playback.cache.ResolvedSource;
import app.danmaku.DataHolder;

import G.p0_2;

import audio.frame.BitReader;
import graphics.PaletteRowDecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewOverlay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.zip.Inflater;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import n.z_2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import q.D_2;
import q.w_2;

import r.v_2;
import text.Cue;

public final class DanmakuSource implements FieldVisitor, l0.l_2 {
    /**
     * The proxy shared by getInstance; it is replaced when it is null or when its server socket
     * has closed.
     */
    public static DanmakuSource instance;

    /**
     * Set once by the constructor. 0 is the proxy, 1 comes from (p0_2, boolean[]), 2 is the
     * protobuf visitor, 3 the focus highlight, 4 the lists and groups, 5 comes from Z_2 items, 6
     * and 8 are subtitle decoders, 7 is empty and 9 the weighted selector; x branches on 6 and
     * treats every other kind as the kind 8 decoder.
     */
    public final int kind;

    /**
     * Kind 0 holds the Context, kind 3 the target View, kind 9 the map of blocked ids to expiry
     * times, and kinds 6 and 8 the buffer that x reads from.
     */
    public Object primary;
    /**
     * Kind 0 holds the ServerSocket, kind 3 the FocusHighlightDrawable, and kind 9 the blocked
     * URLs with their expiry times. Kinds 6 and 8 hold the buffer passed with the Inflater to
     * z_2.K.
     */
    public Object secondary;
    /**
     * Kind 0 holds the three-thread executor, kind 3 the overlay's parent ViewGroup while
     * attached, kind 9 the cache of picks per priority group, kind 6 the o0.a_2 section state, and
     * kind 8 the PaletteRowDecoder.
     */
    public Object tertiary;
    /**
     * Kind 0 holds the session-id to VodSourceConfig map, kind 3 the overlay while attached, and
     * kind 9 the Random. Kinds 6 and 8 hold the Inflater, created lazily on the first x call.
     */
    public Object quaternary;

    /**
     * Kind 3: tertiary and quaternary stay null until attachToView finds the parent's overlay.
     */
    public DanmakuSource(View target) {
        kind = 3;
        primary = target;
        secondary = new FocusHighlightDrawable(target);
    }

    /**
     * The message serves as both the reason phrase and the UTF-8 body. Content-Length counts the
     * encoded bytes rather than chars, so a non-ASCII message still gets the right length.
     */
    public static void writeTextResponse(BufferedOutputStream output, int status, String message) throws IOException {
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        writeResponseHeaders(output, status, message, "text/plain; charset=utf-8", body.length, null);
        output.write(body);
        output.flush();
    }

    /**
     * Writes a full HTTP/1.1 head ending in the blank line; every response declares Connection:
     * close and byte-range support. A negative contentLength omits Content-Length, which
     * streamVideo relies on when the length is unknown, and a null contentRange omits
     * Content-Range. Nothing is flushed here; the callers flush after the body.
     */
    public static void writeResponseHeaders(
            BufferedOutputStream output,
            int status,
            String reason,
            String contentType,
            long contentLength,
            String contentRange
    ) throws IOException {
        StringBuilder headers = new StringBuilder();
        headers.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        headers.append("Connection: close\r\n");
        headers.append("Accept-Ranges: bytes\r\n");
        headers.append("Content-Type: ").append(contentType).append("\r\n");
        if (contentLength >= 0L) {
            headers.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        if (contentRange != null) {
            headers.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        headers.append("\r\n");
        // Encoded as US-ASCII, so a header value with non-ASCII chars has them replaced by '?'.
        output.write(headers.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Walks the cause chain of error looking for the first w_2. Its j status is passed to the
     * client when it lies in 400..599, and any other value becomes 502, so j 404 gives 404 and j
     * 301 gives 502. Returns false without writing anything when no w_2 is found, leaving the
     * caller to rethrow.
     */
    public static boolean handleUpstreamError(BufferedOutputStream output, Exception error) throws IOException {
        // The identity set stops the walk if a cause chain loops back on itself.
        Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        Throwable cause = error;
        while (cause != null && visited.add(cause)) {
            if (cause instanceof w_2) {
                int sourceStatus = ((w_2) cause).j;
                int proxyStatus = sourceStatus >= 400 && sourceStatus <= 599 ? sourceStatus : 502;
                writeTextResponse(output, proxyStatus, "Upstream Error");
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Creates a kind 4 instance through the int constructor, whose default branch fills the slots
     * with an empty list, an empty map and an empty label.
     */
    public static DanmakuSource createDefault() {
        return new DanmakuSource(4);
    }

    /**
     * Synchronized so concurrent callers share one proxy. A new one is built with the application
     * context when none exists or the old server socket has closed, and the constructor's
     * IOException reaches the caller.
     */
    public static synchronized DanmakuSource getInstance(Context context) throws IOException {
        DanmakuSource current = instance;
        if (current == null || ((ServerSocket) current.secondary).isClosed()) {
            instance = new DanmakuSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each call returns a new factory with fixed settings. The session's request headers are added
     * only when the map is non-empty, and the transfer listener only when it is non-null.
     */
    public static j0.e_2 createHttpClient(VodSourceConfig config) {
        j0.e_2 factory = new j0.e_2(2);
        factory.h = true;
        factory.g = 12_000;
        factory.i = 20_000;

        Map headers = config.headers;
        if (!headers.isEmpty()) {
            factory.g(headers);
        }
        D_2 transferListener = config.transferListener;
        if (transferListener != null) {
            factory.k = transferListener;
        }
        return factory;
    }

    /**
     * Reads one line byte by byte, stopping at LF and dropping every CR, so both CRLF and LF
     * endings work. Returns null only when the stream ends before any byte; a partial line before
     * end of stream is returned. The line must stay under maxLength bytes: once it holds maxLength
     * bytes the loop stops and throws, so with maxLength 16384 a 16384-byte line fails even if LF
     * follows.
     */
    public static String readLine(BufferedInputStream input, int maxLength) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (output.size() < maxLength) {
            int value = input.read();
            if (value < 0) {
                if (output.size() == 0) {
                    return null;
                }
                break;
            }
            if (value == '\n') {
                break;
            }
            if (value != '\r') {
                output.write(value);
            }
        }
        if (output.size() >= maxLength) {
            throw new IOException("Local proxy line too large");
        }
        // Decoded as US-ASCII, so bytes above 127 turn into replacement chars.
        return output.toString(StandardCharsets.US_ASCII.name());
    }

    /**
     * Downloads a whole manifest into memory through a fresh data source, capped at 4 MiB. It
     * returns the body together with the URL the data source reports, so relative links can be
     * resolved against a redirect target. The data source is closed in every case, read failures
     * included.
     */
    public static CachedBitmap fetchManifest(VodSourceConfig config, URI manifestUri) throws IOException {
        j0.e_2 factory = createHttpClient(config);
        q.p_2 dataSource = factory.n();
        try {
            Map<String, String> noHeaders = Collections.emptyMap();
            Uri requestUri = Uri.parse(manifestUri.toString());
            n.b_2.k(requestUri, "The uri must be set.");
            dataSource.m(new datasource.DataSpec(requestUri, 0L, 1, null, noHeaders, 0L, -1L, null, 0));

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int limit = 4 * 1024 * 1024;
            // Each read asks for at most limit + 1 - size bytes, so the total can reach limit + 1
            // but never more, and reaching it is how an oversized body is detected. For a 5 MiB
            // body the loop stops at 4194305 bytes and the check below throws.
            while (output.size() <= limit) {
                int read = dataSource.read(
                        buffer,
                        0,
                        Math.min(buffer.length, (limit + 1) - output.size())
                );
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }

            if (output.size() > limit) {
                throw new IOException("Manifest exceeds local proxy limit");
            }

            // The URI from dataSource.t() replaces the request URL only when it parses as an
            // absolute http or https URI. A null, blank, invalid or other-scheme value keeps
            // manifestUri.
            Uri resolvedUri = dataSource.t();
            URI finalUri = manifestUri;
            String resolvedUrl = resolvedUri == null ? "" : resolvedUri.toString();
            resolvedUrl = resolvedUrl == null ? "" : resolvedUrl.trim();
            if (!resolvedUrl.isEmpty()) {
                try {
                    URI candidate = URI.create(resolvedUrl);
                    String scheme = candidate.getScheme() == null ? "" : candidate.getScheme().toLowerCase(Locale.ROOT);
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        finalUri = candidate;
                    }
                } catch (IllegalArgumentException ignored) {
                    // Keep the original manifest URL when redirects produce invalid metadata.
                }
            }

            return new CachedBitmap(output.toByteArray(), finalUri);
        } finally {
            dataSource.close();
        }
    }

    /**
     * Returns null for an empty connection or a blank first line. The method is upper-cased, and
     * the target is kept as sent, so percent escapes and '+' in a relative path or query reach the
     * upstream request unchanged.
     */
    public static DataHolder readRequest(BufferedInputStream input) throws IOException {
        int maxStartLineBytes = 16 * 1024;
        int maxTotalHeaderBytes = 64 * 1024;

        String requestLine = readLine(input, maxStartLineBytes);
        if (requestLine == null || requestLine.isEmpty()) {
            return null;
        }

        // Splits into the method, the target and the rest. The HTTP version in the third part is
        // not checked, and a line with no space is rejected.
        String[] parts = requestLine.split(" ", 3);
        if (parts.length < 2) {
            throw new IOException("Malformed local proxy request");
        }

        Map<String, String> headers = new LinkedHashMap<>();
        // Each header line may be up to 64 KiB on its own, and headerBytes also caps the sum of
        // line lengths, CR and LF excluded, at 64 KiB. A blank line ends the head, and so does end
        // of stream.
        int headerBytes = 0;
        while (true) {
            String line = readLine(input, maxTotalHeaderBytes);
            if (line == null || line.isEmpty()) {
                break;
            }
            headerBytes += line.length();
            if (headerBytes > maxTotalHeaderBytes) {
                throw new IOException("Local proxy headers too large");
            }
            // Lines with no colon, or with a colon first, are skipped. Names are trimmed and
            // lower-cased, so a repeated header keeps only its last value and the "range" lookup
            // in streamVideo ignores case.
            int separator = line.indexOf(':');
            if (separator > 0) {
                headers.put(line.substring(0, separator).trim().toLowerCase(Locale.ROOT), line.substring(separator + 1).trim());
            }
        }

        // The upper-cased method becomes first and the raw target second, the fields that
        // handleRequest and streamVideo read; the header map becomes third.
        return new DataHolder(parts[0].toUpperCase(Locale.ROOT), parts[1], headers, 8);
    }

    /**
     * Values are expiry times on the elapsedRealtime clock, and an entry expiring at or before
     * elapsedRealtime is removed. Keys are gathered first and removed afterwards, since removing
     * from a HashMap while iterating its entry set throws ConcurrentModificationException.
     */
    public static void removeExpired(long elapsedRealtime, HashMap<Object, Long> entries) {
        ArrayList<Object> expired = new ArrayList<>();
        Set<Map.Entry<Object, Long>> items = entries.entrySet();
        for (Map.Entry<Object, Long> entry : items) {
            if (entry.getValue() <= elapsedRealtime) {
                expired.add(entry.getKey());
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            entries.remove(expired.get(i));
        }
    }

    private void noOp() {}

    private void idle() {}

    /**
     * Answers a media request by reading the remote URL through the playback cache, honouring a
     * single Range header, and copying the bytes to the socket. The session's refresh runs after
     * every attempt, on failure as well as on success.
     */
    public void streamVideo(DataHolder request, DataHolder target, BufferedOutputStream output) throws IOException {
        String remoteUrl = ((URI) target.third).toString();
        // The length the playback cache holds for this URL. A value of zero or below is treated as
        // unknown while parsing the range and is looked up again after opening.
        long contentLength = E_2.d(PlaybackCacheManager.getCache((Context) primary).i(remoteUrl));
        String requestedRange = (String) ((LinkedHashMap) request.third).get("range");
        String normalizedRange = requestedRange == null ? "" : requestedRange.trim().toLowerCase(Locale.ROOT);
        // Only one "bytes=" range is honoured. Any other unit, a list with commas or a missing
        // header gives a full response from ByteRange.ofLength.
        boolean hasRequestedRange = normalizedRange.startsWith("bytes=") && normalizedRange.indexOf(',') < 0;
        ByteRange byteRange;
        if (hasRequestedRange) {
            String spec = normalizedRange.substring(6).trim();
            int separator = spec.indexOf('-');
            // A spec with no dash, such as "bytes=100", is served in full.
            if (separator < 0) {
                byteRange = ByteRange.ofLength(contentLength);
            } else {
                String startPart = spec.substring(0, separator).trim();
                String endPart = spec.substring(separator + 1).trim();
                try {
                    long start;
                    long end;
                    // Suffix form "-N" asks for the last N bytes. With contentLength 2000,
                    // "bytes=-500" gives start 1500 and length 500, while "bytes=-5000" is capped
                    // to all 2000 bytes from 0. A zero suffix or an unknown length falls back to a
                    // full response.
                    if (startPart.isEmpty()) {
                        long suffix = Long.parseLong(endPart);
                        if (suffix <= 0L || contentLength <= 0L) {
                            byteRange = ByteRange.ofLength(contentLength);
                        } else {
                            long suffixLength = Math.min(suffix, contentLength);
                            byteRange = new ByteRange(
                                    contentLength - suffixLength,
                                    suffixLength,
                                    true
                            );
                        }
                    } else {
                        start = Long.parseLong(startPart);
                        // A negative start, or one at or past a known length, falls back to a full
                        // 200 response rather than an error status.
                        if (start < 0L || (contentLength > 0L && start >= contentLength)) {
                            byteRange = ByteRange.ofLength(contentLength);
                        } else {
                            // An open end means the last byte when the length is known, and -1
                            // otherwise. With length 2000, "bytes=100-" gives end 1999 and
                            // "bytes=100-5000" is cut to 1999, so both yield length 1900.
                            end = endPart.isEmpty()
                                    ? (contentLength > 0L ? contentLength - 1L : -1L)
                                    : Long.parseLong(endPart);
                            // An explicit end before the start is treated as if no range were
                            // sent.
                            if (end >= 0L && end < start) {
                                byteRange = ByteRange.ofLength(contentLength);
                            } else {
                                if (contentLength > 0L) {
                                    if (end < 0L) {
                                        end = contentLength - 1L;
                                    }
                                    end = Math.min(end, contentLength - 1L);
                                }
                                // With an unknown contentLength and an open end, end stays -1 and
                                // the length becomes -1. The response is then partial, with its
                                // length taken from the opened source.
                                long length = end >= start ? (end - start) + 1L : -1L;
                                byteRange = new ByteRange(start, length, true);
                            }
                        }
                    }
                } catch (NumberFormatException ignored) {
                    // Non-numeric parts also give a full response.
                    byteRange = ByteRange.ofLength(contentLength);
                }
            }
        } else {
            byteRange = ByteRange.ofLength(contentLength);
        }
        VodSourceConfig config = (VodSourceConfig) target.second;
        j0.e_2 factory = createHttpClient(config);
        v_2 cache = PlaybackCacheManager.getCache((Context) primary);
        q.p_2 upstream = factory.n();
        r.d_2 cacheSink = new r.d_2(cache);
        // Combines the playback cache, the upstream source from the session's factory and a sink
        // over the same cache. It is closed both in the failure path and in the finally below.
        r.e_2 dataSource = new r.e_2(cache, upstream, new q.s_2(false), cacheSink, 2);
        Map<String, String> noHeaders = Collections.emptyMap();
        Uri uri = Uri.parse(remoteUrl);
        long position = byteRange.start;
        // A non-positive range length is sent as -1, so the open reads to the end of the resource.
        long requestLength = byteRange.length > 0L ? byteRange.length : -1L;
        // Waits for any update in progress on the session.
        synchronized (config.session) {
        }
        long openedLength;
        try {
            n.b_2.k(uri, "The uri must be set.");
            // openedLength is the value returned by the open call. It is used below when the range
            // length or the total length is unknown.
            openedLength = dataSource.m(new datasource.DataSpec(uri, 0L, 1, null, noHeaders, position, requestLength, null, 4));
        } catch (IOException | RuntimeException error) {
            boolean handled;
            // refresh and close run even if writing the error response throws. A recognized
            // upstream HTTP error returns normally after its response is written, and anything
            // else is rethrown after cleanup.
            try {
                handled = handleUpstreamError(output, error);
            } finally {
                config.session.refresh();
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                }
            }
            if (handled) {
                return;
            }
            throw error;
        }
        // A known range length wins. Otherwise the opened length sets Content-Length; when that is
        // negative too, the header is omitted and the body is copied until end of stream.
        long responseLength = byteRange.length;
        if (responseLength <= 0L) {
            responseLength = openedLength;
        }
        // Opening may have stored the length in the cache, so it is looked up again. Failing that,
        // start plus the opened length is taken as the total, e.g. start 1000 with 500 opened
        // bytes gives 1500.
        if (contentLength <= 0L) {
            contentLength = E_2.d(PlaybackCacheManager.getCache((Context) primary).i(remoteUrl));
        }
        if (contentLength <= 0L) {
            long start = byteRange.start;
            if (start >= 0L && openedLength > 0L) {
                contentLength = start + openedLength;
            }
        }
        String contentRange = null;
        // Content-Range needs both lengths; start 1500, 500 bytes and total 2000 give "bytes
        // 1500-1999/2000". A partial response whose lengths are unknown still gets status 206 but
        // no Content-Range.
        if (byteRange.partial && responseLength > 0L && contentLength > 0L) {
            contentRange = "bytes "
                    + byteRange.start
                    + "-"
                    + (byteRange.start + responseLength - 1L)
                    + "/"
                    + contentLength;
        }
        int status = byteRange.partial ? 206 : 200;
        String reason = status == 206 ? "Partial Content" : "OK";
        URI remoteUri = (URI) target.third;
        String path = remoteUri.getPath() == null ? "" : remoteUri.getPath().toLowerCase(Locale.ROOT);
        // Only the lower-cased URI path is matched, so query strings do not affect the choice, and
        // any unlisted extension stays application/octet-stream.
        String contentType = "application/octet-stream";

        // The content type is chosen from the file extension of the remote path.
        if (path.endsWith(".ts")) {
            contentType = "video/mp2t";
        } else if (path.endsWith(".mp4") || path.endsWith(".m4s") || path.endsWith(".m4v")) {
            contentType = "video/mp4";
        } else if (path.endsWith(".mkv")) {
            contentType = "video/x-matroska";
        } else if (path.endsWith(".webm")) {
            contentType = "video/webm";
        } else if (path.endsWith(".aac")) {
            contentType = "audio/aac";
        }
        writeResponseHeaders(output, status, reason, contentType, responseLength, contentRange);
        try {
            // HEAD gets the same headers but no body, so nothing is read from the source.
            if (!"HEAD".equals((String) request.first)) {
                byte[] buffer = new byte[65536];
                long remaining = responseLength;
                // A remaining value of 0 ends the loop. A negative value means an unknown length,
                // so full buffers are requested until end of stream. With a known length, an end
                // of stream before it is reached throws EOFException after the headers are already
                // sent.
                while (remaining != 0L) {
                    int toRead = remaining > 0L
                            ? (int) Math.min(buffer.length, remaining)
                            : buffer.length;
                    int read = dataSource.read(buffer, 0, toRead);
                    if (read == -1) {
                        if (remaining > 0L) {
                            throw new EOFException("Local proxy source ended early");
                        }
                        break;
                    }
                    output.write(buffer, 0, read);
                    // Only a known length is counted down.
                    if (remaining > 0L) {
                        remaining -= read;
                    }
                }
            }
            output.flush();
        } finally {
            // The source is closed first, and refresh still runs when close throws.
            try {
                dataSource.close();
            } finally {
                config.session.refresh();
            }
        }
    }

    /**
     * Fetches a DASH manifest, starts caching its media at most once per session, and returns the
     * manifest rewritten so its BaseURL elements point at the proxy.
     */
    public void serveDashManifest(
            DataHolder request,
            DataHolder target,
            BufferedOutputStream output
    ) throws IOException {
        CachedBitmap manifest;
        try {
            manifest = fetchManifest((VodSourceConfig) target.second, (URI) target.third);
        } catch (IOException | RuntimeException error) {
            if (!handleUpstreamError(output, error)) {
                throw error;
            }
            return;
        }
        PlaybackCacheSession session = ((VodSourceConfig) target.second).session;
        String manifestUrl = ((URI) manifest.remoteUri).toString();
        // Under the session lock the cache task is scheduled at most once. cacheStarted is set
        // before scheduling, and a closed session or one with completed media caching skips it.
        // cancelPrefetch runs first, then a UiActionTask for the manifest URL is queued through a
        // PrioritizedTask.
        synchronized (session) {
            if (!session.closed && !session.mediaCachingComplete && !session.cacheStarted) {
                session.cacheStarted = true;
                session.cancelPrefetch();
                // Falls back to the session's own manifest URI if the fetched URL string is null.
                Uri uri = Uri.parse(manifestUrl == null ? session.manifestUri.toString() : manifestUrl);
                session.executor.execute(new PrioritizedTask(session, -1000000L, new UiActionTask(session, uri, 9)));
            }
        }
        Charset charset = StandardCharsets.UTF_8;
        String manifestText = new String((byte[]) manifest.manifestBytes, charset);
        URI manifestUri = (URI) manifest.remoteUri;
        PlaybackUrlMapper urlMapper = new PlaybackUrlMapper(this, target, 1);
        // An empty body is served as is, without parsing.
        if (!manifestText.isEmpty()) {
            try {
                // The parser is namespace aware so getLocalName works for prefixed elements. A
                // DOCTYPE makes parsing fail, and external entities are not loaded.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                Document document = factory.newDocumentBuilder()
                        .parse(new ByteArrayInputStream(manifestText.getBytes(charset)));
                Element root = document.getDocumentElement();
                // The base is the manifest's directory: resolving "." against a path ending in
                // /dash/stream.mpd gives /dash/.
                URI baseUri = manifestUri.resolve(".");
                NodeList children = root.getChildNodes();
                boolean hasBaseUrl = false;
                // Only direct children of the root are checked, so a BaseURL nested deeper in the
                // tree does not count.
                for (int index = 0; index < children.getLength(); index++) {
                    Node child = children.item(index);
                    if (child instanceof Element) {
                        String name = child.getLocalName();
                        if (name == null) {
                            name = child.getNodeName();
                        }
                        if ("BaseURL".equals(name)) {
                            hasBaseUrl = true;
                            break;
                        }
                    }
                }
                // A manifest without a BaseURL gets one pointing at the proxied base location.
                if (!hasBaseUrl) {
                    // Created in the root's namespace so it matches the surrounding elements, and
                    // placed before all other children.
                    Element baseUrl = document.createElementNS(root.getNamespaceURI(), "BaseURL");
                    baseUrl.setTextContent((String) E_2.q(urlMapper, baseUri));
                    Node firstChild = root.getFirstChild();
                    if (firstChild == null) {
                        root.appendChild(baseUrl);
                    } else {
                        root.insertBefore(baseUrl, firstChild);
                    }
                }
                // Runs after the insertion, so the added element is part of the tree handed over
                // with the base and mapper.
                HlsPlaylistRewriter.rewriteBaseUrls(root, baseUri, urlMapper);
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // Serialized with secure processing on, with an XML declaration and in UTF-8, the
                // same encoding used for the body below.
                transformerFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty("omit-xml-declaration", "no");
                Charset outputCharset = StandardCharsets.UTF_8;
                transformer.setOutputProperty("encoding", outputCharset.name());
                ByteArrayOutputStream rewritten = new ByteArrayOutputStream(manifestText.length() + 256);
                transformer.transform(new DOMSource(document), new StreamResult(rewritten));
                manifestText = rewritten.toString(outputCharset.name());
            } catch (Exception e) {
                // Any parse or transform failure surfaces as an IOException, the same failure type
                // as a fetch error.
                throw new IOException("Unable to rewrite DASH manifest", e);
            }
        }
        byte[] body = manifestText.getBytes(StandardCharsets.UTF_8);
        // Content-Length is the byte count of the UTF-8 body and is sent for HEAD too.
        writeResponseHeaders(output, 200, "OK", "application/dash+xml", body.length, null);
        if (!"HEAD".equals((String) request.first)) {
            output.write(body);
        }
        output.flush();
    }

    /**
     * Sizes the highlight to the target's hit rect, which is in the parent's coordinates, grown on
     * each side by a stroke of at least one pixel from ViewUtils.scaleToScreenWidth. Does nothing
     * unless attached and the target is still a child of the recorded parent.
     */
    public void updateOverlayBounds() {
        View target = (View) this.primary;
        if ((ViewGroup) tertiary != null && (ViewGroupOverlay) quaternary != null && target.getParent() == (ViewGroup) tertiary) {
            Rect rect = new Rect();
            target.getHitRect(rect);
            int inset = Math.max(0, 0);
            int stroke = Math.max(1, ViewUtils.scaleToScreenWidth(target.getContext(), inset));
            ((FocusHighlightDrawable) secondary).setBounds(rect.left - stroke, rect.top - stroke, rect.right + stroke, rect.bottom + stroke);
        }
    }

    /**
     * Builds new primary and secondary objects on every call: q1.d_2 when removeInProgress is set
     * and q1.f_2 otherwise. tertiary and quaternary are created only when null and are kept across
     * calls.
     */
    public void configure(boolean removeInProgress) {
        this.primary = removeInProgress ? new q1.d_2() : new q1.f_2();
        this.secondary = removeInProgress ? new q1.d_2() : new q1.f_2();
        if ((q1.g_2) this.tertiary == null) {
            this.tertiary = new q1.g_2();
        }

        if ((q1.d_2) this.quaternary == null) {
            this.quaternary = new q1.d_2();
        }
    }

    /**
     * Purges expired entries from both blocklists, then keeps items in their original order unless
     * item.b is a key of the first map or item.c a key of the second. The clock is
     * SystemClock.elapsedRealtime, which wall-clock changes do not affect.
     */
    public ArrayList<x.b_2> filterBlocked(List<x.b_2> items) {
        long now = SystemClock.elapsedRealtime();
        HashMap blockedIds = (HashMap) this.primary;
        removeExpired(now, blockedIds);
        HashMap blockedUrls = (HashMap) this.secondary;
        removeExpired(now, blockedUrls);

        ArrayList<x.b_2> viable = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            x.b_2 item = items.get(i);
            if (!blockedIds.containsKey(item.b) && !blockedUrls.containsKey(item.c)) {
                viable.add(item);
            }
        }
        return viable;
    }

    /**
     * Detaches from any previous overlay first, so repeated calls never add the drawable to two
     * overlays. When next is null or has no ViewGroup parent, the instance ends up detached. The
     * parent and its overlay are kept for updateOverlayBounds, invalidateOverlay and
     * detachFromView.
     */
    public void attachToView(View next) {
        detachFromView();
        if (next == null) {
            return;
        }
        if (!(next.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) next.getParent();
        this.tertiary = viewGroup;
        ViewOverlay overlay = viewGroup.getOverlay();
        this.quaternary = overlay;
        overlay.add((FocusHighlightDrawable) secondary);
        updateOverlayBounds();
        invalidateOverlay();
    }

    /**
     * Kind 3: attaches the highlight again to the overlay of the target's parent, after a reorder
     * of the target's siblings, so it draws above them with fresh bounds.
     */
    public void start() {
        attachToView((View) primary);
    }

    /**
     * Calls a() on each slot that is non-null, casting the slots to the q1 types that configure
     * stores.
     */
    public void releaseLayers() {
        q1.f_2 layerA = (q1.f_2) this.primary;
        if (layerA != null) {
            layerA.a();
        }
        q1.f_2 layerB = (q1.f_2) this.secondary;
        if (layerB != null) {
            layerB.a();
        }
        q1.f_2 layerC = (q1.g_2) this.tertiary;
        if (layerC != null) {
            layerC.a();
        }
        q1.d_2 layerD = (q1.d_2) this.quaternary;
        if (layerD != null) {
            layerD.a();
        }
    }

    /**
     * Clearing both slots makes updateOverlayBounds and invalidateOverlay skip their work until
     * the next attach. Called while detached, it only clears the slots again.
     */
    public void detachFromView() {
        ViewOverlay overlay = (ViewGroupOverlay) this.quaternary;
        if (overlay != null) {
            overlay.remove((FocusHighlightDrawable) secondary);
        }
        this.quaternary = null;
        this.tertiary = null;
    }

    @Override
    public l0.d_2 h(byte[] bytes, int offset, int length) {
        return E_2.a(this, bytes, length);
    }

    /**
     * Invalidates the drawable and, while attached, the parent that hosts the overlay.
     */
    public void invalidateOverlay() {
        ((FocusHighlightDrawable) secondary).invalidateSelf();
        View overlayParent = (ViewGroup) tertiary;
        if (overlayParent != null) {
            overlayParent.invalidate();
        }
    }

    /**
     * Encodes the remote URL as URL-safe Base64 without padding or line breaks, so it contains no
     * '/', '+' or '=' and fits in one path segment. The result is /vod/<id>/u/<encoded>/ on the
     * loopback host at the server socket's port. The trailing slash leaves an empty remainder,
     * which mode u in handleRequest requires.
     */
    public String buildLocalUrl(String id, URI remoteUri) {
        String encoded = Base64.encodeToString(remoteUri.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return "http://127.0.0.1:" + ((ServerSocket) secondary).getLocalPort() + "/vod/" + id + "/u/" + encoded + "/";
    }

    /**
     * Validates the manifest URL and registers the headers, session and listener under a random
     * 32-char hex id, a UUID with its dashes removed. Returns a ResolvedSource holding that id and
     * the local URL that handleRequest maps back to the config.
     */
    public ResolvedSource openVodSession(
            String manifestUrl,
            Map headers,
            PlaybackCacheSession session,
            D_2 transferListener
    ) throws IOException {
        URI manifestRemoteUri;
        try {
            manifestRemoteUri = URI.create(manifestUrl);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid VOD URL", e);
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        VodSourceConfig config = new VodSourceConfig(headers, session, transferListener);
        ((ConcurrentHashMap<String, VodSourceConfig>) quaternary).put(sessionId, config);
        return new ResolvedSource(0, sessionId, buildLocalUrl(sessionId, manifestRemoteUri));
    }

    /**
     * Field 8 stores in the first flag whether the value is nonzero and marks it present in the
     * second; every other field number is ignored.
     */
    @Override
    public void visitLongField(int fieldNumber, long value) {
        if (fieldNumber == 8) {
            ((boolean[]) primary)[0] = value != 0L;
            ((boolean[]) secondary)[0] = true;
        }
    }

    /**
     * Returns 2 for every kind.
     */
    @Override
    public int r() {
        switch (kind) {
            case 6:
                return 2;
            default:
                return 2;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void visitIntField(int fieldNumber, int value) {}

    @Override
    public void visitSkippedLong(int fieldNumber, long value) {}

    /**
     * Chooses among the non-blocked options. None or one is handed to A0.q_2.h. Otherwise, after
     * sorting with EntryComparator(18), the leading run of entries sharing the first entry's c
     * forms the candidate group.
     */
    public x.b_2 selectWeightedVariant(List<x.b_2> options) {
        HashMap<Object, x.b_2> resolvedByAvailability = (HashMap<Object, x.b_2>) this.tertiary;
        ArrayList<x.b_2> available = filterBlocked(options);
        if (available.size() < 2) {
            return (x.b_2) A0.q_2.h(available, null);
        }
        Collections.sort(available, new EntryComparator(18));
        ArrayList<Pair<Object, Integer>> highestPriorityEntries = new ArrayList<>();
        int highestPriority = available.get(0).c;
        // The scan stops at the first entry whose c differs, and when that happens with a group of
        // one, the first entry is returned with no randomness. If every entry shares the same c,
        // the group is the whole list.
        for (int i = 0; i < available.size(); ) {
            x.b_2 entry = available.get(i);
            if (highestPriority != entry.c) {
                if (highestPriorityEntries.size() == 1) {
                    return available.get(0);
                }
                break;
            }
            highestPriorityEntries.add(new Pair<Object, Integer>(entry.b, entry.d));
            i++;
        }
        // The group is keyed by its list of (b, d) pairs, compared by equals, so the same group
        // yields the pick made for it the first time.
        x.b_2 cached = resolvedByAvailability.get(highestPriorityEntries);
        if (cached != null) {
            return cached;
        }
        List<x.b_2> selectionPool = available.subList(0, highestPriorityEntries.size());
        // The d values act as weights summed into totalPriority, which must be positive because
        // Random.nextInt rejects a bound of zero or less.
        int totalPriority = 0;
        for (int i = 0; i < selectionPool.size(); i++) {
            totalPriority += selectionPool.get(i).d;
        }
        // Weighted random pick among the entries of the highest priority.
        int pivot = ((Random) this.quaternary).nextInt(totalPriority);
        x.b_2 selected = (x.b_2) A0.q_2.i(selectionPool);
        totalPriority = 0;
        // Cumulative walk: with weights 3 and 1 the pivot is 0..3, so values 0 to 2 pick the first
        // entry and 3 picks the second, a 75/25 split.
        for (int i = 0; i < selectionPool.size(); i++) {
            x.b_2 candidate = selectionPool.get(i);
            totalPriority += candidate.d;
            if (pivot < totalPriority) {
                selected = candidate;
                break;
            }
        }
        resolvedByAvailability.put(highestPriorityEntries, selected);
        return selected;
    }

    /**
     * Decodes one subtitle sample into cues and hands them to outputCallback. Both branches load
     * the slice into the primary buffer; when z_2.K with the Inflater returns true, the buffer
     * switches to the secondary buffer's contents before parsing. Kind 6 walks typed sections and
     * may emit several cues, while the default branch reads one control-sequence packet and emits
     * at most one.
     */
    @Override
    public void x(byte[] data, int offset, int length, l0.k_2 outputOptions, n.h_2 outputCallback) {
        switch (this.kind) {
            case 6: {
                o0.a_2 cueBuilder = (o0.a_2) this.tertiary;
                n.t_2 inflatedBuffer = (n.t_2) this.secondary;
                n.t_2 buffer = (n.t_2) this.primary;
                buffer.G(data, offset + length);
                buffer.I(offset);
                if ((Inflater) this.quaternary == null) {
                    this.quaternary = new Inflater();
                }
                if (z_2.K(buffer, inflatedBuffer, (Inflater) this.quaternary)) {
                    buffer.G(inflatedBuffer.a, inflatedBuffer.c);
                }
                // Section state from a previous sample is cleared before parsing, so partial state
                // never carries over between calls.
                cueBuilder.d = 0;
                int[] colorTable = cueBuilder.b;
                n.t_2 bitstream = cueBuilder.a;
                cueBuilder.e = 0;
                cueBuilder.f = 0;
                cueBuilder.g = 0;
                cueBuilder.h = 0;
                cueBuilder.i = 0;
                bitstream.F(0);
                cueBuilder.c = false;

                ArrayList<Cue> cues = new ArrayList<>();
                // Sections are read while at least 3 bytes remain. Each gives a type and a length,
                // and the next section begins length bytes past the read position after that
                // header.
                while (buffer.a() >= 3) {
                    int limit = buffer.c;
                    int sectionType = buffer.w();
                    int sectionLength = buffer.C();
                    int nextPosition = buffer.b + sectionLength;
                    Cue result;
                    // A section running past the data is dropped, and the position is moved to the
                    // limit.
                    if (nextPosition > limit) {
                        buffer.I(limit);
                        result = null;
                    } else {
                        if (sectionType != 128) {
                            switch (sectionType) {
                                case 20: {
                                    // Palette section: YCrCb entries are converted to ARGB.
                                    if (sectionLength % 5 != 2) {
                                        break;
                                    }
                                    buffer.J(2);
                                    Arrays.fill(colorTable, 0);
                                    // Entries take 5 bytes after a 2-byte prefix, hence the modulo
                                    // check. A length of 12 passes (12 % 5 == 2) and yields 12 / 5
                                    // = 2 entries, while 11 skips the section.
                                    int entryCount = sectionLength / 5;
                                    for (int i = 0; i < entryCount; i++) {
                                        int paletteIndex = buffer.w();
                                        int y = buffer.w();
                                        int cr = buffer.w();
                                        int cb = buffer.w();
                                        int alpha = buffer.w();
                                        double luma = y;
                                        double crValue = cr - 128;
                                        double cbValue = cb - 128;
                                        // Full-range conversion. Y 128 with Cr and Cb at 128 gives
                                        // grey 128,128,128; Cr 200 raises red to 128 + 1.402 * 72,
                                        // about 228, and lowers green by 0.71414 * 72 to about 76.
                                        // The alpha byte goes to the top 8 bits.
                                        int red = (int) (luma + (1.402 * crValue));
                                        int green = (int) (luma - (0.34414 * cbValue) - (0.71414 * crValue));
                                        int blue = (int) (luma + (1.772 * cbValue));
                                        colorTable[paletteIndex] =
                                                (alpha << 24)
                                                        | (z_2.i(red, 0, 255) << 16)
                                                        | (z_2.i(green, 0, 255) << 8)
                                                        | z_2.i(blue, 0, 255);
                                    }
                                    // Marks a palette as seen; the end section needs this before
                                    // it builds a bitmap.
                                    cueBuilder.c = true;
                                    break;
                                }
                                case 21: {
                                    // Bitmap section, possibly split over several fragments.
                                    if (sectionLength < 4) {
                                        break;
                                    }
                                    buffer.J(3);
                                    // The top bit marks the first fragment, which carries the
                                    // total data size and the bitmap width and height, and resets
                                    // the bitstream to that size less 4. Later fragments copy
                                    // sectionLength - 4 bytes, while the first copies
                                    // sectionLength - 11, since 7 more header bytes precede its
                                    // data.
                                    boolean firstFragment = (0x80 & buffer.w()) != 0;
                                    int pictureDataLength = sectionLength - 4;
                                    if (firstFragment) {
                                        if (pictureDataLength < 7) {
                                            break;
                                        }
                                        int totalLength = buffer.z();
                                        if (totalLength < 4) {
                                            break;
                                        }
                                        cueBuilder.h = buffer.C();
                                        cueBuilder.i = buffer.C();
                                        bitstream.F(totalLength - 4);
                                        pictureDataLength = sectionLength - 11;
                                    }
                                    int writePosition = bitstream.b;
                                    int writeLimit = bitstream.c;
                                    // Copies no more than the room left in the bitstream, so
                                    // surplus fragment bytes are dropped; 89 data bytes with 50
                                    // bytes of room copy 50.
                                    if (writePosition < writeLimit && pictureDataLength > 0) {
                                        int bytesToCopy = Math.min(pictureDataLength, writeLimit - writePosition);
                                        buffer.h(bitstream.a, writePosition, bytesToCopy);
                                        bitstream.I(writePosition + bytesToCopy);
                                    }
                                    break;
                                }
                                case 22:
                                    if (sectionLength < 19) {
                                        break;
                                    }
                                    // Reads the plane size into d and e, skips 11 bytes, then
                                    // reads the bitmap offset into f and g; these values later
                                    // scale the cue's position and size.
                                    cueBuilder.d = buffer.C();
                                    cueBuilder.e = buffer.C();
                                    buffer.J(11);
                                    cueBuilder.f = buffer.C();
                                    cueBuilder.g = buffer.C();
                                    break;
                                default:
                                    break;
                            }
                            result = null;
                        } else {
                            int bitmapLimit;
                            // A cue is built only when the plane and bitmap sizes are nonzero, the
                            // bitstream was filled exactly to its set size and a palette arrived;
                            // otherwise the end section yields nothing. Either way all state is
                            // cleared afterwards, so each display set starts fresh.
                            if (cueBuilder.d != 0
                                    && cueBuilder.e != 0
                                    && cueBuilder.h != 0
                                    && cueBuilder.i != 0
                                    && (bitmapLimit = bitstream.c) != 0
                                    && bitstream.b == bitmapLimit
                                    && cueBuilder.c) {
                                bitstream.I(0);
                                int imageSize = cueBuilder.h * cueBuilder.i;
                                int[] pixelBuffer = new int[imageSize];
                                int pixelIndex = 0;
                                // Run-length decoding: a nonzero byte is one pixel of that palette
                                // index. A zero byte is followed by a header. Header 0 adds no
                                // pixels, bit 0x40 makes the length 14 bits by using the next
                                // byte, and bit 0x80 takes the color from a following index
                                // instead of entry 0. For example, 00 C1 2C 05 paints 300 pixels
                                // with entry 5. Runs are cut at the image end, and pixels without
                                // data stay 0, which is fully transparent.
                                while (pixelIndex < imageSize && bitstream.a() > 0) {
                                    int paletteIndex = bitstream.w();
                                    if (paletteIndex != 0) {
                                        pixelBuffer[pixelIndex++] = colorTable[paletteIndex];
                                        continue;
                                    }

                                    int runHeader = bitstream.w();
                                    if (runHeader == 0) {
                                        continue;
                                    }

                                    int runLength;
                                    if ((runHeader & 0x40) == 0) {
                                        runLength = runHeader & 0x3f;
                                    } else {
                                        runLength = ((runHeader & 0x3f) << 8) | bitstream.w();
                                    }

                                    int runColor;
                                    if ((runHeader & 0x80) == 0) {
                                        runColor = colorTable[0];
                                    } else {
                                        runColor = colorTable[bitstream.w()];
                                    }

                                    int nextPixelIndex = Math.min(pixelIndex + runLength, imageSize);
                                    Arrays.fill(pixelBuffer, pixelIndex, nextPixelIndex, runColor);
                                    pixelIndex = nextPixelIndex;
                                }

                                Bitmap bitmap = Bitmap.createBitmap(pixelBuffer, cueBuilder.h, cueBuilder.i, Bitmap.Config.ARGB_8888);
                                // Position and size are fractions of the plane: an offset of 480
                                // on a 1920-wide plane gives position 0.25, and a 960-wide bitmap
                                // gives width 0.5.
                                float horizontalOffset = cueBuilder.f;
                                float planeWidth = cueBuilder.d;
                                float verticalOffset = cueBuilder.g;
                                float planeHeight = cueBuilder.e;
                                float width = cueBuilder.h / planeWidth;
                                float height = cueBuilder.i / planeHeight;

                                result = new Cue(
                                        null,
                                        null,
                                        null,
                                        bitmap,
                                        verticalOffset / planeHeight,
                                        0,
                                        0,
                                        horizontalOffset / planeWidth,
                                        0,
                                        Integer.MIN_VALUE,
                                        -3.4028235E38F,
                                        width,
                                        height,
                                        false,
                                        -16777216,
                                        Integer.MIN_VALUE,
                                        0.0F,
                                        0
                                );
                            } else {
                                result = null;
                            }

                            cueBuilder.d = 0;
                            cueBuilder.e = 0;
                            cueBuilder.f = 0;
                            cueBuilder.g = 0;
                            cueBuilder.h = 0;
                            cueBuilder.i = 0;
                            bitstream.F(0);
                            cueBuilder.c = false;
                        }
                        buffer.I(nextPosition);
                    }
                    if (result != null) {
                        cues.add(result);
                    }
                }

                // All cues from the sample go out in one call, possibly as an empty list.
                outputCallback.accept(new l0.a_2(-9223372036854775807L, -9223372036854775807L, cues));
                return;
            }
            default: {
                // Kind 8: one packet per call, parsed with the palette and size that the
                // constructor read from the idx text.
                n.t_2 buffer = (n.t_2) this.primary;
                buffer.G(data, offset + length);
                buffer.I(offset);
                n.t_2 inflatedBuffer = (n.t_2) this.secondary;
                PaletteRowDecoder cueBuilder = (PaletteRowDecoder) this.tertiary;
                if ((Inflater) this.quaternary == null) {
                    this.quaternary = new Inflater();
                }
                if (z_2.K(buffer, inflatedBuffer, (Inflater) this.quaternary)) {
                    buffer.G(inflatedBuffer.a, inflatedBuffer.c);
                }
                // Per-packet state is cleared so no command value carries over from an earlier
                // packet.
                cueBuilder.interlaced = false;
                cueBuilder.clipRect = null;
                cueBuilder.lastCode = -1;
                cueBuilder.lastIndex = -1;
                int available = buffer.a();
                Cue result;
                // The first value must equal the whole remaining size, or the packet yields no
                // cue.
                if (available >= 2 && buffer.C() == available) {
                    int[] palette = cueBuilder.colorTable;
                    // Control commands are read only when the constructor found both a palette
                    // line and a size line.
                    if (palette != null && cueBuilder.transparent) {
                        buffer.J(buffer.C() - 2);
                        int end = buffer.C();
                        int[] colors = cueBuilder.palette;
                        // Control sequence: commands run until one is incomplete or unknown.
                        while (buffer.b < end && buffer.a() > 0) {
                            switch (buffer.w()) {
                                case 0:
                                case 1:
                                case 2:
                                    continue;
                                // Four nibbles pick palette entries for colors[3] down to
                                // colors[0] through safeGet. This is the command that sets
                                // interlaced, which the bitmap step requires.
                                case 3: {
                                    if (buffer.a() < 2) {
                                        break;
                                    }
                                    int first = buffer.w();
                                    int second = buffer.w();
                                    colors[3] = PaletteRowDecoder.safeGet(first >> 4, palette);
                                    colors[2] = PaletteRowDecoder.safeGet(first & 0xf, palette);
                                    colors[1] = PaletteRowDecoder.safeGet(second >> 4, palette);
                                    colors[0] = PaletteRowDecoder.safeGet(second & 0xf, palette);
                                    cueBuilder.interlaced = true;
                                    continue;
                                }
                                // Alpha nibbles adjust the same four colors and are honoured only
                                // after a case 3 command.
                                case 4:
                                    if (buffer.a() >= 2 && cueBuilder.interlaced) {
                                        int first = buffer.w();
                                        int second = buffer.w();
                                        colors[3] = PaletteRowDecoder.withAlpha(colors[3], first >> 4);
                                        colors[2] = PaletteRowDecoder.withAlpha(colors[2], first & 0xf);
                                        colors[1] = PaletteRowDecoder.withAlpha(colors[1], second >> 4);
                                        colors[0] = PaletteRowDecoder.withAlpha(colors[0], second & 0xf);
                                        continue;
                                    }
                                    break;
                                case 5: {
                                    if (buffer.a() < 6) {
                                        break;
                                    }
                                    int b0 = buffer.w();
                                    int b1 = buffer.w();
                                    int b2 = buffer.w();
                                    int b3 = buffer.w();
                                    int b4 = buffer.w();
                                    int b5 = buffer.w();
                                    // Six bytes hold four 12-bit values. b0=0x01, b1=0x23, b2=0x45
                                    // give left 0x012 = 18 and right 0x345 + 1 = 838, and b3..b5
                                    // give top and bottom the same way; the +1 makes the end
                                    // exclusive for Rect.
                                    cueBuilder.clipRect = new Rect(b0 << 4 | b1 >> 4, b3 << 4 | b4 >> 4,
                                            ((b1 & 0xf) << 8 | b2) + 1, ((b4 & 0xf) << 8 | b5) + 1);
                                    continue;
                                }
                                case 6:
                                    if (buffer.a() < 4) {
                                        break;
                                    }
                                    // Two byte offsets into the packet for the two row passes
                                    // decoded below; -1 means the command was not seen.
                                    cueBuilder.lastCode = buffer.C();
                                    cueBuilder.lastIndex = buffer.C();
                                    continue;
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                    if (cueBuilder.colorTable != null && cueBuilder.transparent && cueBuilder.interlaced) {
                        Rect area = cueBuilder.clipRect;
                        // Requires the area, both offsets and an area of at least 2 by 2 pixels.
                        if (area != null && cueBuilder.lastCode != -1 && cueBuilder.lastIndex != -1 && area.width() >= 2 && cueBuilder.clipRect.height() >= 2) {
                            Rect bounds = cueBuilder.clipRect;
                            int width = bounds.width();
                            int[] pixelBuffer = new int[bounds.height() * width];
                            BitReader bits = new BitReader(buffer.a, buffer.c);
                            // The offsets count bytes while BitReader positions count bits, hence
                            // the * 8. The true pass decodes from the first offset and the false
                            // pass from the second, both into the same pixel array.
                            bits.setPosition(cueBuilder.lastCode * 8);
                            cueBuilder.decodeRows(bits, true, bounds, pixelBuffer);
                            bits.setPosition(cueBuilder.lastIndex * 8);
                            cueBuilder.decodeRows(bits, false, bounds, pixelBuffer);
                            Bitmap bitmap = Bitmap.createBitmap(pixelBuffer, bounds.width(), bounds.height(),
                                    Bitmap.Config.ARGB_8888);
                            // Fractions of the idx size line: left 180 on a 720 sample width gives
                            // position 0.25.
                            float position = (float) bounds.left / cueBuilder.sampleWidth;
                            float line = (float) bounds.top / cueBuilder.sampleHeight;
                            float size = (float) bounds.width() / cueBuilder.sampleWidth;
                            float bitmapHeight = (float) bounds.height() / cueBuilder.sampleHeight;
                            result = new Cue(null, null, null, bitmap, line, 0, 0, position, 0, Integer.MIN_VALUE,
                                    -3.4028235E38F, size, bitmapHeight, false, -16777216, Integer.MIN_VALUE, 0.0F, 0);
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
                Z_2 cues;
                if (result != null) {
                    // Zero or one cue per packet.
                    cues = I_2.m(result);
                } else {
                    cues = Z_2.k;
                }
                outputCallback.accept(new l0.a_2(-9223372036854775807L, 5000000L, cues));
                return;
            }
        }
    }

    /**
     * Field 4 overwrites the single text slot, so its last occurrence wins. Field 6 appends each
     * trimmed, non-empty value in order, and other fields are ignored.
     */
    @Override
    public void visitBytesField(byte[] value, int fieldNumber) {
        if (fieldNumber == 4) {
            ((String[]) tertiary)[0] = ProtoBuffer.decodeUtf8(value);
            return;
        }
        if (fieldNumber == 6) {
            String text = ProtoBuffer.decodeUtf8(value).trim();
            if (!text.isEmpty()) {
                ((ArrayList<String>) quaternary).add(text);
            }
        }
    }

    /**
     * Routes one parsed request. It decodes the target from the local URL, rejects unknown targets
     * with 404 and methods other than GET and HEAD with 405, then serves an HLS playlist, a DASH
     * manifest or media bytes.
     */
    public void handleRequest(DataHolder request, BufferedOutputStream output) throws IOException {
        String path = (String) request.second;
        String scheme = "";
        if (path == null) {
            path = "";
        }
        // The query is split off first. It reaches the upstream URL only in mode b, where it is
        // re-attached to the relative path.
        int queryStart = path.indexOf('?');
        String query = queryStart >= 0 ? path.substring(queryStart + 1) : "";
        if (queryStart >= 0) {
            path = path.substring(0, queryStart);
        }
        DataHolder target = null;
        // Local URLs look like /vod/<session>/<mode>/<base64 remote URL>/<relative path>.
        resolve:
        if (path.startsWith("/vod/")) {
            String withoutPrefix = path.substring("/vod/".length());
            int separator = withoutPrefix.indexOf('/');
            if (separator > 0) {
                String sessionId = withoutPrefix.substring(0, separator);
                VodSourceConfig config = (VodSourceConfig) ((ConcurrentHashMap) quaternary).get(sessionId);
                if (config != null) {
                    String suffix = withoutPrefix.substring(separator + 1);
                    int modeEnd = suffix.indexOf('/');
                    if (modeEnd > 0) {
                        String mode = suffix.substring(0, modeEnd);
                        String afterMode = suffix.substring(modeEnd + 1);
                        int valueEnd = afterMode.indexOf('/');
                        String encodedTarget = valueEnd < 0 ? afterMode : afterMode.substring(0, valueEnd);
                        String remainder = valueEnd < 0 ? "" : afterMode.substring(valueEnd + 1);
                        try {
                            // Malformed Base64 and malformed URIs both throw
                            // IllegalArgumentException, which the catch turns into a 404.
                            URI resolvedUri = URI.create(new String(Base64.decode(encodedTarget, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
                            // Mode b resolves the remaining path against the decoded base, so
                            // relative segment paths keep working. Mode u uses the decoded URL as
                            // is and accepts no remainder, and any other mode ends resolution with
                            // a 404.
                            if ("b".equals(mode)) {
                                resolvedUri = resolvedUri.resolve(!query.isEmpty() ? remainder + "?" + query : remainder);
                            } else if (!"u".equals(mode) || !remainder.isEmpty()) {
                                break resolve;
                            }
                            if (resolvedUri.getScheme() != null) {
                                scheme = resolvedUri.getScheme().toLowerCase(Locale.ROOT);
                            }
                            // Only absolute http and https targets are proxied. The session id,
                            // its config and the URI are packed into target for the serving
                            // methods.
                            if ("http".equals(scheme) || "https".equals(scheme)) {
                                target = new DataHolder(sessionId, config, resolvedUri, 9);
                            }
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
        }
        if (target == null) {
            writeTextResponse(output, 404, "Not Found");
            return;
        }
        // The route is checked before the method, so an unknown path gets 404 even for POST.
        if (!"GET".equals((String) request.first) && !"HEAD".equals((String) request.first)) {
            writeTextResponse(output, 405, "Method Not Allowed");
            return;
        }
        // URLs accepted by HlsPlaylistRewriter.isManifestUrl are fetched in full. A body that does
        // not start with #EXTM3U, after trimming and dropping a BOM, is served as media through
        // streamVideo, which fetches it again.
        if (HlsPlaylistRewriter.isManifestUrl(((URI) target.third).toString())) {
            CachedBitmap manifest;
            try {
                manifest = fetchManifest((VodSourceConfig) target.second, (URI) target.third);
            } catch (IOException | RuntimeException error) {
                if (!handleUpstreamError(output, error)) {
                    throw error;
                }
                return;
            }
            String manifestText = new String((byte[]) manifest.manifestBytes, StandardCharsets.UTF_8);
            String trimmedText = manifestText.trim();
            if (!(trimmedText.startsWith("\ufeff") ? trimmedText.substring(1) : trimmedText).startsWith("#EXTM3U")) {
                streamVideo(request, target, output);
            } else {
                // A playlist with #EXTINF lists segments and may schedule segment caching. One
                // without it is handled as a master playlist and only starts the session.
                if (manifestText.contains("#EXTINF")) {
                    PlaybackCacheSession session = ((VodSourceConfig) target.second).session;
                    String manifestUrl = ((URI) manifest.remoteUri).toString();
                    synchronized (session) {
                        if (!session.closed && manifestUrl != null && !manifestUrl.trim().isEmpty()) {
                            String trimmedUrl = manifestUrl.trim();
                            if (!manifestText.isEmpty()) {
                                // The change test compares the trimmed URL, the text hash kept in
                                // segmentCount and the text length kept in pendingCount. A changed
                                // playlist increments generation, passes the new value to the
                                // CacheTask, and copies cacheEnabled into cacheStarted.
                                int hashCode = manifestText.hashCode();
                                // Segment pre-caching restarts only when the playlist changed.
                                if (!trimmedUrl.equals(session.manifestUrl)
                                        || hashCode != session.segmentCount
                                        || manifestText.length() != session.pendingCount) {
                                    session.manifestUrl = trimmedUrl;
                                    session.segmentCount = hashCode;
                                    session.pendingCount = manifestText.length();
                                    int generation = ++session.generation;
                                    session.cacheStarted = session.cacheEnabled;
                                    Uri uri = Uri.parse(trimmedUrl);
                                    session.executor.execute(new PrioritizedTask(session, -1000000L,
                                            new CacheTask(session, uri, manifestText, generation, 0)));
                                }
                            }
                        }
                    }
                } else {
                    PlaybackCacheSession session = ((VodSourceConfig) target.second).session;
                    session.start();
                }
                URI baseUri = (URI) manifest.remoteUri;
                PlaybackUrlMapper urlMapper = new PlaybackUrlMapper(this, target, 0);
                if (!manifestText.isEmpty()) {
                    // Splits on CRLF or LF with limit -1 so a trailing newline survives as a final
                    // empty line. Lines are rejoined with LF only.
                    String[] lines = manifestText.split("\\r?\\n", -1);
                    StringBuilder builder = new StringBuilder(manifestText.length() + 256);
                    int lineIndex = 0;
                    while (lineIndex < lines.length) {
                        String line = lines[lineIndex];
                        String trimmedLine = line.trim();
                        String content;
                        if (trimmedLine.startsWith("\ufeff")) {
                            content = trimmedLine.substring(1);
                        } else {
                            content = trimmedLine;
                        }
                        // A non-empty line that is not a tag is a URI line; it is resolved against
                        // the final manifest URL after redirects and mapped to a local URL. Tags
                        // containing URI= have each quoted value rewritten the same way.
                        if (!content.isEmpty() && !content.startsWith("#")) {
                            line = (String) E_2.h(urlMapper, baseUri.resolve(trimmedLine));
                        } else if (content.startsWith("#") && content.contains("URI=")) {
                            Matcher matcher = HlsPlaylistRewriter.uriPattern.matcher(line);
                            StringBuffer buffer = new StringBuffer(line.length() + 128);
                            while (matcher.find()) {
                                String quote = matcher.group(1);
                                // quoteReplacement keeps '$' and backslashes in the new URL
                                // literal instead of reading them as group references.
                                matcher.appendReplacement(buffer,
                                        Matcher.quoteReplacement("URI=" + quote
                                                + (String) E_2.h(urlMapper, baseUri.resolve(matcher.group(2))) + quote));
                            }
                            matcher.appendTail(buffer);
                            line = buffer.toString();
                        }
                        builder.append(line);
                        lineIndex++;
                        if (lineIndex < lines.length) {
                            builder.append('\n');
                        }
                    }
                    manifestText = builder.toString();
                }
                byte[] body = manifestText.getBytes(StandardCharsets.UTF_8);
                writeResponseHeaders(output, 200, "OK", "application/vnd.apple.mpegurl", body.length, null);
                if (!"HEAD".equals((String) request.first)) {
                    output.write(body);
                }
                output.flush();
            }
            return;
        }

        // Any URL containing .mpd, in its path or its query, is served as DASH; everything else is
        // streamed as media.
        if (((URI) target.third).toString().toLowerCase(Locale.ROOT).contains(".mpd")) {
            serveDashManifest(request, target, output);
            return;
        }

        streamVideo(request, target, output);
    }

    /**
     * Kind 8: reads the first element of idxData as idx text. A "palette: " line gives
     * comma-separated hex colors, and unparsable entries stay 0. A "size: " line such as "size:
     * 720x480" sets the sample size and the transparent flag, which x checks before decoding. A
     * bad size is logged and leaves the flag unset.
     */
    public DanmakuSource(List idxData) {
        kind = 8;
        primary = new n.t_2();
        this.secondary = new n.t_2();
        PaletteRowDecoder cueBuilder = new PaletteRowDecoder();
        tertiary = cueBuilder;
        String idx = new String((byte[]) idxData.get(0), StandardCharsets.UTF_8).trim();
        for (String line : idx.split("\\r?\\n", -1)) {
            if (line.startsWith("palette: ")) {
                String[] values = line.substring(9).split(",", -1);
                cueBuilder.colorTable = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    int[] palette = cueBuilder.colorTable;
                    String value = values[i].trim();
                    int color = 0;
                    try {
                        color = Integer.parseInt(value, 16);
                    } catch (RuntimeException ignored) {
                    }
                    palette[i] = color;
                }
            } else if (line.startsWith("size: ")) {
                String[] dimensions = line.substring(6).trim().split("x", -1);
                if (dimensions.length == 2) {
                    try {
                        cueBuilder.sampleWidth = Integer.parseInt(dimensions[0]);
                        cueBuilder.sampleHeight = Integer.parseInt(dimensions[1]);
                        cueBuilder.transparent = true;
                    } catch (RuntimeException e) {
                        n.b_2.B("VobsubParser", "Parsing IDX failed", e);
                    }
                }
            }
        }
    }

    /**
     * Kind 0: binds a server socket to loopback on a port the system picks, with a backlog of 50,
     * and starts a daemon thread running CacheCleanupTask with this instance, so the thread does
     * not keep the process alive. Binding can throw IOException, which reaches getInstance.
     */
    public DanmakuSource(Context context) throws IOException {
        kind = 0;
        tertiary = Executors.newFixedThreadPool(3, new NamedThreadFactory(1));
        quaternary = new ConcurrentHashMap<>();
        this.primary = context;
        secondary = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new CacheCleanupTask(4, this), "sunshine-playback-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Kind 5: a null items argument becomes Z_2.k; otherwise I_2.i(items) is stored.
     */
    public DanmakuSource(Z_2 items, o.k_2 first, o.k_2 second, o.k_2 third) {
        kind = 5;
        I_2 list;
        if (items != null) {
            list = I_2.i(items);
        } else {
            list = Z_2.k;
        }
        this.primary = list;
        this.secondary = first;
        this.tertiary = second;
        quaternary = third;
    }

    /**
     * Kind 1: tertiary and quaternary are two fresh boolean arrays of source.a entries each.
     */
    public DanmakuSource(p0_2 source, boolean[] flags) {
        kind = 1;
        this.primary = source;
        this.secondary = flags;
        int count = source.a;
        tertiary = new boolean[count];
        quaternary = new boolean[count];
    }

    /**
     * Kind 2: the arrays act as out-parameters, used at index 0 by visitLongField and
     * visitBytesField, and textItems collects the field 6 values.
     */
    public DanmakuSource(boolean[] flagValue, boolean[] flagPresent, String[] textValue, ArrayList textItems) {
        kind = 2;
        this.primary = flagValue;
        this.secondary = flagPresent;
        this.tertiary = textValue;
        quaternary = textItems;
    }

    /**
     * Kind 6 gets two buffers and the section state for x, kind 7 keeps every slot null, and kind
     * 9 gets the two blocklists, the pick cache and a Random. Any other kind gets an empty list
     * and map, f1.p_2.z of that map and an empty label.
     */
    public DanmakuSource(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                primary = new n.t_2();
                secondary = new n.t_2();
                tertiary = new o0.a_2();
                return;
            case 7:
                return;
            case 9: {
                Random random = new Random();
                tertiary = new HashMap<>();
                quaternary = random;
                primary = new HashMap<>();
                secondary = new HashMap<>();
                return;
            }
            default: {
                List items = Collections.EMPTY_LIST;
                Map groups = Collections.EMPTY_MAP;
                primary = items != null && !items.isEmpty() ? Collections.unmodifiableList(new ArrayList<>(items)) : items;
                if (groups != null && !groups.isEmpty()) {
                    AbstractMap copy = new LinkedHashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                        List value = (List) entry.getValue();
                        copy.put((Integer) entry.getKey(),
                                value != null && !value.isEmpty()
                                        ? Collections.unmodifiableList(new ArrayList<>(value)) : Collections.EMPTY_LIST);
                    }
                    groups = Collections.unmodifiableMap(copy);
                }
                secondary = groups;
                tertiary = f1.p_2.z(groups);
                quaternary = "";
                return;
            }
        }
    }

    /**
     * Kind 4: null or empty collections are replaced with the immutable empty ones and a null
     * label with "", so readers never see null in these slots.
     */
    public DanmakuSource(List items, Map groups, List extras, String label) {
        kind = 4;
        primary = items == null || items.isEmpty() ? Collections.EMPTY_LIST : items;
        secondary = groups == null || groups.isEmpty() ? Collections.EMPTY_MAP : groups;
        tertiary = extras == null || extras.isEmpty() ? Collections.EMPTY_LIST : extras;
        quaternary = label == null ? "" : label;
    }
}
