package A;

import android.net.Uri;

import app.core.ParserException;
import app.ui.Manifest;
import app.ui.MasterPlaylist;
import app.ui.MediaPlaylist;
import app.ui.MediaSegment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the media engine's HlsPlaylistParser: reads an HLS playlist into a MasterPlaylist
 * (when it lists #EXT-X-STREAM-INF variants) or a MediaPlaylist of its segments with their
 * durations, start times and #EXT-X-BYTERANGE ranges.
 */
public final class w_2 {
    /**
     * The length of the stream at url as the ijkplayer and system player stand-ins read it: for an
     * HLS playlist that ends (#EXT-X-ENDLIST; a master's first variant) the sum of its segments in
     * milliseconds, -1 for a live playlist or a stream that is no playlist. An unreadable url throws.
     */
    public static long lengthMs(String url) throws IOException {
        byte[] body;
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            body = in.readAllBytes();
        }
        if (!new String(body, 0, Math.min(body.length, 16), StandardCharsets.UTF_8).replace("\ufeff", "").startsWith("#EXTM3U")) {
            return -1L;
        }
        Manifest manifest = new w_2().parse(Uri.parse(url), new ByteArrayInputStream(body));
        if (manifest instanceof MasterPlaylist) {
            return lengthMs(URI.create(url).resolve(((MasterPlaylist) manifest).variantUrls.get(0)).toString());
        }
        return ((MediaPlaylist) manifest).hasEndTag ? ((MediaPlaylist) manifest).durationUs / 1000L : -1L;
    }

    public Manifest parse(Uri uri, InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String first = reader.readLine();
        if (first != null && first.startsWith("\ufeff")) first = first.substring(1);
        if (first == null || !first.trim().startsWith("#EXTM3U")) {
            throw ParserException.create("Input does not start with the #EXTM3U header.", null);
        }
        List<String> variants = new ArrayList<>();
        List<MediaSegment> segments = new ArrayList<>();
        long mediaSequence = 0L;
        boolean hasEndTag = false;
        boolean variantNext = false;
        long segmentDurationUs = -1L;
        long rangeLength = -1L;
        long rangeOffset = -1L;
        // A byte range without an offset continues where the previous range of the same URL ended.
        long nextRangeOffset = 0L;
        long startUs = 0L;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = Long.parseLong(line.substring(22).trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                if (comma >= 0) value = value.substring(0, comma);
                segmentDurationUs = (long) (Double.parseDouble(value.trim()) * 1_000_000L);
            } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
                String value = line.substring(17).trim();
                int at = value.indexOf('@');
                rangeLength = Long.parseLong(at >= 0 ? value.substring(0, at) : value);
                rangeOffset = at >= 0 ? Long.parseLong(value.substring(at + 1)) : nextRangeOffset;
            } else if (!line.startsWith("#")) {
                if (variantNext) {
                    variants.add(line);
                    variantNext = false;
                } else if (segmentDurationUs >= 0L) {
                    long offset = rangeLength == -1L ? 0L : rangeOffset;
                    segments.add(new MediaSegment(line, segmentDurationUs, startUs, offset, rangeLength));
                    nextRangeOffset = rangeLength == -1L ? 0L : offset + rangeLength;
                    startUs += segmentDurationUs;
                    segmentDurationUs = -1L;
                    rangeLength = -1L;
                    rangeOffset = -1L;
                }
            }
        }
        if (!variants.isEmpty()) return new MasterPlaylist(uri.toString(), variants);
        return new MediaPlaylist(uri.toString(), segments, mediaSequence, startUs, hasEndTag);
    }
}
