/*
 * Unit-tests StreamUrlParser without Android: parseUrls extracts stream addresses with a default
 * scheme, and hasPathSegment matches whole path segments.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import player.StreamUrlParser;

/** How the players find the stream addresses in a live channel's or a source's raw text. */
public class VideoPlayersRulesTest {
    @Test
    public void escapedBareAndRepeatedAddressesComeOutOnceAndClean() {
        // The text holds one address that is HTML- and backslash-escaped, a scheme-relative one, a
        // bare-host one and a repeat of the first.
        String raw = "&quot;http:\\/\\/a.com\\/live\\/1.m3u8&amp;name=CCTV1&quot; //b.com/2.flv c.com/tv/3.m3u8 http://a.com/live/1.m3u8";
        // The three come out in order of appearance, with &amp;name dropped, and " HTTP " used as
        // http.
        assertEquals(Arrays.asList("http://a.com/live/1.m3u8", "http://b.com/2.flv", "http://c.com/tv/3.m3u8"),
                StreamUrlParser.parseUrls(raw, " HTTP "));
        assertEquals(Arrays.asList("https://b.com/2.flv"), StreamUrlParser.parseUrls("ijk://exo://b.com/2.flv", "https"));
        assertEquals(List.of(), StreamUrlParser.parseUrls("  ", "http"));
        // A double-escaped address (each slash as \\/) after a plain one.
        assertEquals(Arrays.asList("http://a.com/1.m3u8", "http://b.com/2.m3u8"),
                StreamUrlParser.parseUrls("http://a.com/1.m3u8 http:\\\\/\\\\/b.com\\\\/2.m3u8", "http"));
    }

    @Test
    public void aWrapperThatCarriesAStreamGivesWayToIt() {
        // The percent-decoded url parameter replaces the whole proxy address.
        assertEquals(Arrays.asList("https://d.com/s.m3u8"),
                StreamUrlParser.parseUrls("http://proxy.x.com/play?url=https%3A%2F%2Fd.com%2Fs.m3u8&k=1", "https"));
        // Outside a wrapper, a readable query keeps its encoded values.
        assertEquals(Arrays.asList("http://e.com/get.php?u=a%2Fb"), StreamUrlParser.parseUrls("http://e.com/get.php?u=a%2Fb", "http"));
    }

    @Test
    public void livePathsMatchOnlyAsWholeSegments() {
        assertTrue(StreamUrlParser.hasPathSegment("http://a.com/live/1", "/live"));
        // The path ends at ?, so /x is a whole segment here.
        assertTrue(StreamUrlParser.hasPathSegment("http://a.com/x?live", "/x"));
        assertFalse(StreamUrlParser.hasPathSegment("http://a.com/lively", "/live"));
    }
}
