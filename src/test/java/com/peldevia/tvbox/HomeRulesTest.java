/*
 * Pure JVM checks, with no Android runner, of how the home page's cards turn raw poster text into
 * addresses and cache keys, and how they pick an image and format a score. ImageLoader's
 * normalizeUrl, candidateUrls, buildResizedUrl and cacheKey, and PosterCardView's chooseImageUrl
 * and normalizeScore, are each called as static methods on fixed inputs. The expected strings fix
 * their rules.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;

import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.PosterCardView;
import app.model.SearchItem;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** How the home page's cards find their poster address and show a score. */
public class HomeRulesTest {
    @Test
    public void posterAddressesAreFoundInEscapedOrBareTextAndTakeTheScheme() {
        // HTML-quoted text with JSON-escaped slashes is unwrapped to a plain address. The address
        // already names https, so the http passed in is not applied.
        assertEquals("https://img.com/a.jpg", ImageLoader.normalizeUrl("&quot;https:\\/\\/img.com\\/a.jpg&quot;", "http"));
        // A bare host takes the scheme passed in. The address ends at the space before the pipe,
        // and the comma inside the query stays part of it.
        assertEquals("https://img.com/a.jpg?s=1,2", ImageLoader.normalizeUrl("pic: img.com/a.jpg?s=1,2 | other", "https"));
        // A protocol-relative address takes the given scheme, and only the first entry of a
        // comma-separated list is used.
        assertEquals("http://img.com/a.jpg", ImageLoader.normalizeUrl("//img.com/a.jpg,//img.com/b.jpg", "http"));
        // Doubly escaped slashes are also unwrapped.
        assertEquals("https://img.com/a.jpg", ImageLoader.normalizeUrl("https:\\\\/\\\\/img.com\\\\/a.jpg", "https"));
        // An encoded space or a plus in the path is kept, so no decoded space cuts the address short.
        assertEquals("https://img.com/a%20b+c.jpg", ImageLoader.normalizeUrl("https://img.com/a%20b+c.jpg", "https"));
        // A protocol-relative address yields two candidates, with https tried before http.
        assertEquals(Arrays.asList("https://img.com/a.jpg", "http://img.com/a.jpg"), ImageLoader.candidateUrls("//img.com/a.jpg"));
        // Blank text gives an empty list rather than an address.
        assertEquals(List.of(), ImageLoader.candidateUrls("  "));
    }

    @Test
    public void cacheKeysSizeOnlyLandscapeImages() {
        // Only the landscape kind puts a size into its key. The width of 0 comes out as 1, so the
        // key reads 1x360.
        assertEquals("landscape:1x360:https://img.com/a.jpg", ImageLoader.buildResizedUrl("//img.com/a.jpg", ImageKind.LANDSCAPE, 0, 360));
        // The cover kind ignores the 420 by 640 size entirely.
        assertEquals("cover:https://img.com/a.jpg", ImageLoader.buildResizedUrl("//img.com/a.jpg", ImageKind.COVER, 420, 640));
        // Blank text gives an empty key.
        assertEquals("", ImageLoader.cacheKey(" ", ImageKind.COVER));
    }

    @Test
    public void aCardFallsBackToItsOtherImageAndShowsOnlyPositiveScores() {
        // Only the poster field is filled, so both choices below must fall back to it.
        SearchItem item = new SearchItem("1", "t", "//img.com/p.jpg", "", "", "", "", "", 0, 0, 0, 0, "", "", "");
        assertEquals("https://img.com/p.jpg", PosterCardView.chooseImageUrl(item, 2));
        assertEquals("https://img.com/p.jpg", PosterCardView.chooseImageUrl(item, 3));
        // A null item gives an empty address instead of throwing.
        assertEquals("", PosterCardView.chooseImageUrl(null, 3));
        // The string is trimmed and the trailing unit is dropped, but the digits are not
        // reformatted: 8.50 stays 8.50.
        assertEquals("8.50", PosterCardView.normalizeScore(" 8.50分"));
        // Zero, NaN and non-numeric text all give an empty string, so no score is shown for them.
        assertEquals("", PosterCardView.normalizeScore("0"));
        assertEquals("", PosterCardView.normalizeScore("NaN"));
        assertEquals("", PosterCardView.normalizeScore("abc"));
    }
}
