/*
 * Robolectric tests of the playback cache proxy and of the MP3 frame-header parser. Most tests
 * open a VodCacheSession on a playlist, a DASH manifest or a file served by a local HttpServer
 * origin. They then fetch through the session's sourceUrl with HttpURLConnection and compare what
 * the proxy returns or what the origin was asked for. remote recovers an origin address from a
 * proxy address, and the serve helpers record the raw request paths. Each origin runs on an
 * ephemeral port and is stopped in a finally block.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.catalog.PlayerBridge;
import app.playback.cache.HlsPlaylistRewriter;
import app.playback.cache.PlaybackCacheSession;
import app.playback.cache.VodCacheSession;
import audio.frame.FrameHeader;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import player.ExoMediaPlayer;

/** The playback cache's proxy (playlists, ranges, manifest URLs, pausing) and the MP3 frame header. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {
    /**
     * A single FrameHeader is reused across every parse, which lets the test check that a failed
     * parse keeps the previous frame's values.
     */
    @Test
    public void aValidMp3HeaderGivesItsFrameAndAnInvalidOneChangesNothing() {
        FrameHeader header = new FrameHeader();
        // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo.
        assertTrue(header.parseHeader(0xFFFB9064));
        assertEquals(44100, header.sampleRate);
        assertEquals(128000, header.bitrate);
        assertEquals(1152, header.samplesPerFrame);
        // The expected 417 follows from 144 × 128000 / 44100, about 417.96, rounded down, because
        // this header's padding bit is clear.
        assertEquals(417, header.frameSize);
        assertEquals(2, header.channelCount);
        // Padded, MPEG-2 mono: half the rate and 576 samples.
        assertTrue(header.parseHeader(0xFFF392C4));
        assertEquals(22050, header.sampleRate);
        assertEquals(576, header.samplesPerFrame);
        assertEquals(1, header.channelCount);
        // These values are captured so that the rejection loop can prove they survive unchanged.
        int frameSize = header.frameSize;
        // Reserved version, free-format bitrate, reserved rate, broken sync.
        for (int bad : new int[] {0xFFEB9064, 0xFFFB0064, 0xFFFB9C64, 0x7FFB9064}) {
            // The hex text labels whichever input was wrongly accepted.
            assertFalse(Integer.toHexString(bad), header.parseHeader(bad));
        }
        // These are the MPEG-2 values from the last successful parse, so every rejected header
        // left the fields alone.
        assertEquals(22050, header.sampleRate);
        assertEquals(frameSize, header.frameSize);
    }

    @Test
    public void playlistUrlsAreKnownByTheirPathOrADelimitedMention() {
        // Whitespace, letter case, the query and the fragment are all ignored when looking at the
        // path's extension.
        assertTrue(HlsPlaylistRewriter.isManifestUrl(" HTTP://a/b/Index.M3U8?t=1#x "));
        // A .m3u8 mention inside the query counts when a delimiter such as & follows it.
        assertTrue(HlsPlaylistRewriter.isManifestUrl("http://a/play?u=x.m3u8&k=1"));
        // These two have no .m3u8 anywhere and are still treated as playlists.
        assertTrue(HlsPlaylistRewriter.isManifestUrl("http://a/api/?url=jd-42"));
        assertTrue(HlsPlaylistRewriter.isManifestUrl("http://a/get.php?id=1"));
        // An extension that runs on into further letters is not a match.
        assertFalse(HlsPlaylistRewriter.isManifestUrl("http://a/b.m3u8x"));
        assertFalse(HlsPlaylistRewriter.isManifestUrl("http://a/v.mp4"));
        // Null is answered with false rather than an exception.
        assertFalse(HlsPlaylistRewriter.isManifestUrl(null));
    }

    @Test
    public void theProxiedPlaylistLeadsSegmentsAndKeysThroughTheProxyAndKeepsByteRanges() throws Exception {
        // The origin uses CRLF line endings. The key URI is relative, one segment is relative and
        // one is absolute-path, and both segments carry byte ranges.
        String playlist = "#EXTM3U\r\n#EXT-X-KEY:METHOD=AES-128,URI=\"keys/k.bin\",IV=0x1\r\n#EXTINF:4.0,\r\n"
                + "#EXT-X-BYTERANGE:1000@0\r\nseg.ts\r\n#EXTINF:4.0,\r\n#EXT-X-BYTERANGE:1000@1000\r\n/abs/seg.ts\r\n#EXT-X-ENDLIST\r\n";
        HttpServer origin = serve("/v/index.m3u8", playlist.getBytes(StandardCharsets.UTF_8));
        String base = "http://127.0.0.1:" + origin.getAddress().getPort();
        try (VodCacheSession session = open(base + "/v/index.m3u8")) {
            String[] lines = new String(get(session.sourceUrl, null), StandardCharsets.UTF_8).split("\n", -1);
            assertEquals("#EXT-X-BYTERANGE:1000@0", lines[3]);
            assertEquals("#EXT-X-BYTERANGE:1000@1000", lines[6]);
            // seg.ts resolves against the playlist's /v/ directory, while /abs/seg.ts resolves
            // against the host root.
            assertEquals(base + "/v/seg.ts", remote(lines[4]));
            assertEquals(base + "/abs/seg.ts", remote(lines[7]));
            // The key's URI is replaced with a proxy address, and the IV attribute after it must
            // be kept.
            Matcher key = Pattern.compile("URI=\"([^\"]+)\",IV=0x1").matcher(lines[1]);
            assertTrue(lines[1], key.find());
            assertEquals(base + "/v/keys/k.bin", remote(key.group(1)));
            // The final element is empty only when the output ends with a newline, since split
            // with -1 keeps trailing empties.
            assertEquals("", lines[lines.length - 1]);
        } finally {
            origin.stop(0);
        }
    }

    @Test
    public void theProxyServesTheByteRangeAsked() throws Exception {
        // The file is read straight from disk so the proxied bytes can be compared with the
        // originals.
        byte[] media = Files.readAllBytes(Paths.get("stubs/server/media/sample.mp4"));
        AppHarness.startBackend();
        // The backend's address is read from the tvbox.baseUrl property after startBackend has
        // run.
        try (VodCacheSession session = open(System.getProperty("tvbox.baseUrl") + "/media/sample.mp4")) {
            Map<String, String> headers = new LinkedHashMap<>();
            // Ranges are inclusive: bytes 10 to 19 are ten bytes, the same as copyOfRange(media,
            // 10, 20).
            byte[] part = get(session.sourceUrl, "bytes=10-19", headers);
            assertEquals("206", headers.get("status"));
            assertTrue(headers.get("Content-Range"), headers.get("Content-Range").startsWith("bytes 10-19/"));
            assertArrayEquals(Arrays.copyOfRange(media, 10, 20), part);
            // An end before the start is no range: the whole file.
            assertArrayEquals(media, get(session.sourceUrl, "bytes=20-10", headers));
            // The reversed range is answered with a plain 200 instead of a 206 or an error.
            assertEquals("200", headers.get("status"));
        }
    }

    @Test
    public void aSegmentBesideADashManifestReachesTheOriginWithItsQueryAsSigned() throws Exception {
        // The manifest has no BaseURL of its own, so any BaseURL found in the proxied copy was
        // added by the proxy.
        String mpd = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\"/>";
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer origin = serve(Map.of("/v/a.mpd", mpd.getBytes(StandardCharsets.UTF_8), "/v/seg.m4s", new byte[] {1, 2, 3}), asked);
        try (VodCacheSession session = open("http://127.0.0.1:" + origin.getAddress().getPort() + "/v/a.mpd")) {
            String manifest = new String(get(session.sourceUrl, null), StandardCharsets.UTF_8);
            Matcher baseUrl = Pattern.compile("<BaseURL[^>]*>([^<]+)</BaseURL>").matcher(manifest);
            assertTrue(manifest, baseUrl.find());
            // The segment is fetched relative to the proxy's BaseURL, with a query that holds a
            // percent-encoded plus.
            assertArrayEquals(new byte[] {1, 2, 3}, get(baseUrl.group(1) + "seg.m4s?token=a%2Bb", null));
            // Here asked holds raw queries, so this passes only if the proxy forwarded %2B
            // unchanged rather than decoding it to a plus or a space.
            assertTrue(asked.toString(), asked.contains("/v/seg.m4s?token=a%2Bb"));
        } finally {
            origin.stop(0);
        }
    }

    @Test
    public void renderPressureHoldsTheCacheBackUntilItEnds() throws Exception {
        // Ten 10-second segments. Each body is 188 bytes, the size of one MPEG-TS packet.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        Map<String, byte[]> bodies = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            playlist.append("#EXTINF:10.0,\ns").append(i).append(".ts\n");
            bodies.put("/v/s" + i + ".ts", new byte[188]);
        }
        bodies.put("/v/index.m3u8", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer origin = serve(bodies, asked);
        // The player is created only to act as the session's proxyServer link, so that setActive
        // can report render pressure to the cache.
        ExoMediaPlayer player = new ExoMediaPlayer(RuntimeEnvironment.getApplication(), new PlayerBridge(4, null), false, 1);
        try (VodCacheSession session = open("http://127.0.0.1:" + origin.getAddress().getPort() + "/v/index.m3u8")) {
            player.proxyServer = session;
            // Playback is marked active before the playlist is fetched, so the downloader starts
            // out under pressure.
            player.setActive(true);
            get(session.sourceUrl, null);
            assertTrue(AppHarness.waitFor(() -> !session.downloader.segmentList.isEmpty(), 10_000));
            // Progress is reported only after the segment list exists, so there is something to
            // download.
            session.updateProgress(0L, 100_000L, 0L);
            // The half-second pause gives a downloader that ignored the pressure time to request a
            // segment, and the assertion below relies on that.
            Thread.sleep(500);
            assertFalse(asked.toString(), asked.stream().anyMatch(path -> path.endsWith(".ts")));
            // Once the pressure ends, segment requests must reach the origin within ten seconds.
            player.setActive(false);
            assertTrue(asked.toString(), AppHarness.waitFor(() -> asked.stream().anyMatch(path -> path.endsWith(".ts")), 10_000));
        } finally {
            // The player is released before the origin stops, and this happens even when an
            // assertion fails.
            player.release();
            origin.stop(0);
        }
    }

    @Test
    public void theTotalSizeComesFromContentRangeElseAFullLengthWithRanges() {
        // The lowercase content-range key is still found. The total after the slash, 1234, wins
        // over the part length of 100 in Content-Length.
        assertEquals(1234L, PlaybackCacheSession.parseContentLength(Map.of("content-range", List.of("bytes 0-99/1234"), "Content-Length", List.of("100"))));
        // With an unknown total, marked by *, a Content-Length of 500 is taken as the full size
        // because Accept-Ranges says bytes.
        assertEquals(500L, PlaybackCacheSession.parseContentLength(Map.of("Content-Range", List.of("bytes 0-99/*"), "Content-Length", List.of("500"), "Accept-Ranges", List.of("bytes"))));
        // A lone Content-Length, with neither Content-Range nor Accept-Ranges, gives -1 for an
        // unknown size.
        assertEquals(-1L, PlaybackCacheSession.parseContentLength(Map.of("Content-Length", List.of("500"))));
    }

    /**
     * Each test opens its session in try-with-resources, so the session is closed when the test
     * ends.
     */
    private static VodCacheSession open(String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return VodCacheSession.open(context, url, new LinkedHashMap(), 0L, null, null);
    }

    /** The remote URL a proxy URL (http://127.0.0.1:port/vod/id/u/BASE64/) stands for. */
    private static String remote(String proxyUrl) {
        // The assertion message shows the bad address whenever a line was not rewritten into proxy
        // form.
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:") && proxyUrl.contains("/vod/"));
        // String.split drops trailing empty strings, so even with a trailing slash the last
        // element is the Base64 part.
        String[] parts = proxyUrl.split("/");
        return new String(Base64.getUrlDecoder().decode(parts[parts.length - 1]), StandardCharsets.UTF_8);
    }

    private static HttpServer serve(String path, byte[] body) throws Exception {
        // Port 0 asks for any free port, which callers read back through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // A length of -1 sends a 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** An origin answering the paths given, noting each request's raw path and query in asked. */
    private static HttpServer serve(Map<String, byte[]> bodies, List<String> asked) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            asked.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            // Bodies are looked up by the decoded path, while asked keeps the raw form so that
            // encoding can be checked.
            byte[] body = bodies.get(uri.getPath());
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Passing a null range sends no Range header.
     */
    private static byte[] get(String url, String range) throws Exception {
        return get(url, range, new LinkedHashMap<>());
    }

    private static byte[] get(String url, String range, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // The map is cleared on each call, so after a reused map it describes only the latest
        // response.
        headers.clear();
        // The status and headers are read before getInputStream, which throws for an error status,
        // so the caller still sees them.
        headers.put("status", String.valueOf(connection.getResponseCode()));
        headers.put("Content-Range", connection.getHeaderField("Content-Range"));
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
