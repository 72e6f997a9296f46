/*
 * Pulls playable stream addresses out of loosely formatted text. The input may be HTML-escaped or
 * JSON-escaped, percent-encoded, wrapped in player pseudo-schemes, or a proxy page that carries
 * the real address in a query parameter. parseUrls drives the work: it unescapes and unwraps the
 * whole text, then repeatedly asks findUrlStart for the earliest candidate and extractUrlToken for
 * its extent, cleans each token and moves past it. The other helpers are stateless static
 * functions shared by that loop, and the profile constants are shared VideoProfile values.
 */
package player;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StreamUrlParser {
    /**
     * Disabled profile with zero size and bitrate; the two below are enabled presets at 1920x1080
     * and 1280x720.
     */
    public static final VideoProfile NONE = new VideoProfile(0, 0, 0, false);

    public static final VideoProfile FULL_HD =
            new VideoProfile(1920, 1080, 12000000, true);

    public static final VideoProfile HD =
            new VideoProfile(1280, 720, 6000000, true);

    /**
     * Appends values in first-seen order, skipping a null list, null or blank entries and anything
     * already in output, which also drops repeats within input itself; each check is a linear
     * contains scan.
     */
    public static void addAllUnique(ArrayList<String> output, List<String> input) {
        if (input == null) {
            return;
        }
        for (String value : input) {
            if (value != null && !value.trim().isEmpty() && !output.contains(value)) {
                output.add(value);
            }
        }
    }

    /**
     * schemePreference must not be null because it is trimmed; only "http" in any case selects
     * http for scheme-less links, and every other value selects https. A null or blank raw yields
     * an empty immutable list; otherwise the result is a mutable list of distinct URLs in order of
     * appearance.
     */
    public static List<String> parseUrls(String raw, String schemePreference) {
        final String scheme = "http".equals(schemePreference.trim().toLowerCase(Locale.ROOT))
                ? "http" : "https";
        final String normalized = raw == null ? "" : raw.trim();
        if (normalized.isEmpty()) {
            return Collections.emptyList();
        }

        // Entities are unescaped first so that "&amp;" becomes a real parameter separator before
        // prefix stripping and token cutting look at the text.
        String remaining = stripProxyPrefix(unescapeSlashes(normalized
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")));
        // A nested address taken from a proxy page's query parameter replaces the whole text; when
        // none is found the text stays as it is.
        remaining = extractNestedUrl(remaining).isEmpty() ? remaining : extractNestedUrl(remaining);

        // No URL start found yet: retry on the URL-decoded text.
        if (findUrlStart(remaining) < 0) {
            // Decoding can expose escaped slashes and pseudo-scheme prefixes, so both are cleaned
            // again after it.
            remaining = stripProxyPrefix(unescapeSlashes(urlDecode(remaining)));
            remaining = extractNestedUrl(remaining).isEmpty() ? remaining : extractNestedUrl(remaining);
        }

        final ArrayList<String> urls = new ArrayList<String>();
        // Each pass either returns or drops at least one character from remaining, so the loop
        // ends.
        while (true) {
            String token = extractUrlToken(remaining);
            if (token.isEmpty()) {
                return urls;
            }
            String cleaned = stripProxyPrefix(token);
            // A token that only becomes a URL after percent-decoding is decoded and unwrapped. It
            // is then cut again below, since decoding can expose delimiters such as spaces or
            // quotes.
            if (findUrlStart(cleaned) < 0 && cleaned.contains("%")) {
                cleaned = stripProxyPrefix(unescapeSlashes(urlDecode(cleaned)));
            }
            if (findUrlStart(cleaned) >= 0) {
                cleaned = stripProxyPrefix(extractUrlToken(cleaned));
            }

            if (cleaned.startsWith("//")) {
                cleaned = scheme + ":" + cleaned;
            } else {
                final String lowerPrefix = cleaned.trim().toLowerCase(Locale.ROOT);
                // A scheme-less token gets the scheme plus "://" only under two conditions. It
                // must name a media file or a live, iptv or tv path, and it must start with a host
                // name or dotted IPv4 address, optional port and a slash, as in
                // "host:8080/live/a".
                final boolean looksBare = !lowerPrefix.contains("://") && (lowerPrefix.contains(".m3u8")
                        || lowerPrefix.contains(".flv") || lowerPrefix.contains(".php")
                        || lowerPrefix.contains(".txt") || lowerPrefix.contains("/live?")
                        || lowerPrefix.contains("/live/") || lowerPrefix.contains("/iptv?")
                        || lowerPrefix.contains("/iptv/") || lowerPrefix.contains("/tv?")
                        || lowerPrefix.contains("/tv/"));
                if (looksBare && lowerPrefix.matches(
                        "(?s)(?:(?:[a-z0-9-]+\\.)+[a-z0-9-]+|(?:\\d{1,3}\\.){3}\\d{1,3})(?::\\d+)?/.*")) {
                    cleaned = scheme + "://" + cleaned;
                }
            }

            cleaned = cleaned == null ? "" : cleaned.trim();
            // Text after ".m3u8&", ".flv&", ".m3u8#" or ".flv#" is dropped when no '?' comes
            // before it. For "h/x.m3u8&k=1" the marker starts at 3, findSuffixEnd gives 3+6-1=8,
            // and substring(0, 8) leaves "h/x.m3u8".
            int cut = findSuffixEnd(cleaned.toLowerCase(Locale.ROOT), ".m3u8&");
            if (cut < 0) {
                cut = findSuffixEnd(cleaned.toLowerCase(Locale.ROOT), ".flv&");
            }
            if (cut < 0) {
                cut = findSuffixEnd(cleaned.toLowerCase(Locale.ROOT), ".m3u8#");
            }
            if (cut < 0) {
                cut = findSuffixEnd(cleaned.toLowerCase(Locale.ROOT), ".flv#");
            }
            if (cut >= 0) {
                cleaned = cleaned.substring(0, cut).trim();
            }
            cleaned = cleaned == null ? "" : cleaned.trim();

            final String lower = cleaned.toLowerCase(Locale.ROOT);
            if (lower.contains(".m3u8") || lower.contains(".flv")) {
                // On media links, the earliest of these metadata parameters found at an index
                // above zero is cut off together with everything after it.
                final String[] cutMarkers = {
                        "&from=", "&name=", "&title=", "&source=", "&backup=", "&backupurl="
                };
                int nested = -1;
                for (final String marker : cutMarkers) {
                    final int index = lower.indexOf(marker);
                    if (index > 0 && (nested < 0 || index < nested)) {
                        nested = index;
                    }
                }
                if (nested > 0) {
                    cleaned = cleaned.substring(0, nested).trim();
                }
            }

            // An empty result ends the whole parse, not just this token.
            if (cleaned.isEmpty()) {
                return urls;
            }
            if (!urls.contains(cleaned)) {
                urls.add(cleaned);
            }

            final int start = findUrlStart(remaining);
            if (start < 0) {
                return urls;
            }
            // Skipping by the token length, at least one, from the re-found start moves past the
            // URL just taken, so the next search begins on what follows.
            final int next = start + Math.max(1, token.length());
            if (next >= remaining.length()) {
                return urls;
            }
            remaining = remaining.substring(next);
        }
    }

    /**
     * Text without '%' is returned untouched, which also keeps '+' from being turned into a space.
     * Malformed escapes make URLDecoder throw IllegalArgumentException, and the original text is
     * returned then.
     */
    public static String urlDecode(String raw) {
        String value = raw == null ? "" : raw;
        if (!value.contains("%")) {
            return value;
        }
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
            return value;
        }
    }

    /**
     * Returns the index of the marker's last character, its delimiter. It returns -1 when the
     * first occurrence is absent or preceded by a '?', where the delimiter would be an ordinary
     * query separator.
     */
    public static int findSuffixEnd(String lower, String marker) {
        int markerIndex = lower.indexOf(marker);
        if (markerIndex < 0) {
            return -1;
        }
        int queryIndex = lower.indexOf('?');
        if (queryIndex >= 0 && queryIndex < markerIndex) {
            return -1;
        }
        return markerIndex + marker.length() - 1;
    }

    /**
     * Returns the smallest index at which any candidate kind starts, or -1 if none does. The kinds
     * are explicit stream schemes, protocol-relative links, bare host or IPv4 endpoints and
     * http(s) php/txt endpoints. The patterns' character classes stop at whitespace, quotes, angle
     * brackets, ASCII and full-width commas and semicolons, '|' and '$'.
     */
    public static int findUrlStart(String value) {
        final String lower = value == null ? "" : value.toLowerCase(Locale.ROOT);
        final String[] prefixes = {"http://", "https://", "rtmp://", "rtsp://", "rtp://", "udp://"};
        int best = -1;
        for (final String prefix : prefixes) {
            final int index = lower.indexOf(prefix);
            if (index >= 0 && (best < 0 || index < best)) {
                best = index;
            }
        }
        // Protocol-relative URLs; the lookbehind keeps the slashes of a scheme
        // such as http:// from matching.
        if (lower != null && !lower.isEmpty()) {
            final java.util.regex.Matcher protocolRelative = java.util.regex.Pattern
                    .compile("(?<!:)(//(?:[a-z0-9-]+\\.)+[a-z0-9-]+(?::\\d+)?/[^\\s\"'<>，,;；|$]+)")
                    .matcher(lower);
            if (protocolRelative.find()
                    && (best < 0 || protocolRelative.start() < best)) {
                best = protocolRelative.start();
            }
        }

        // Bare host or IPv4 endpoints without a scheme, limited to media-like
        // files or live/iptv/tv paths.
        if (lower != null && !lower.isEmpty()) {
            final java.util.regex.Matcher hostEndpoint = java.util.regex.Pattern
                    .compile("(?:(?:(?:[a-z0-9-]+\\.)+[a-z0-9-]+|(?:\\d{1,3}\\.){3}\\d{1,3})(?::\\d+)?/[^\\s\"'<>，,;；|$]+\\.(?:m3u8|flv|php|txt)(?:\\?[^\\s\"'<>，,;；|$]+)?)")
                    .matcher(lower);
            // The live/iptv/tv path pattern is tried only when no file-extension endpoint exists
            // anywhere in the text.
            if (hostEndpoint.find()) {
                if (best < 0 || hostEndpoint.start() < best) {
                    best = hostEndpoint.start();
                }
            } else {
                final java.util.regex.Matcher pathEndpoint = java.util.regex.Pattern
                        .compile("(?:(?:(?:[a-z0-9-]+\\.)+[a-z0-9-]+|(?:\\d{1,3}\\.){3}\\d{1,3})(?::\\d+)?/(?:live|iptv|tv)(?:[/?][^\\s\"'<>，,;；|$]+)?)")
                        .matcher(lower);
                if (pathEndpoint.find() && (best < 0 || pathEndpoint.start() < best)) {
                    best = pathEndpoint.start();
                }
            }
        }
        // An http(s) endpoint ending in .php or .txt wins if it comes first.
        if (lower != null && !lower.isEmpty()) {
            final java.util.regex.Matcher hostEndpoint = java.util.regex.Pattern
                    .compile("https?://[^\\s\"'<>，,;；|$]+\\.(?:php|txt)(?:\\?[^\\s\"'<>，,;；|$]+)?")
                    .matcher(lower);
            if (hostEndpoint.find() && (best < 0 || hostEndpoint.start() < best)) {
                best = hostEndpoint.start();
            }
        }
        return best;
    }

    /**
     * Returns the candidate from the earliest URL start up to the first stop character,
     * unprotected comma or nested parameter marker, or "" when there is no start. Stops at index 0
     * are ignored because the token begins there.
     */
    public static String extractUrlToken(String text) {
        final String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return "";
        }
        final int start = findUrlStart(value);
        if (start < 0) {
            return "";
        }
        final String part = value.substring(start).trim();
        final String lower = part == null ? "" : part.trim().toLowerCase(Locale.ROOT);
        // Raw-protocol addresses treat any ASCII comma as a stop; other links get the comma rule
        // below.
        final String[] stops = lower.startsWith("rtp://") || lower.startsWith("udp://") || lower.startsWith("rtmp://") || lower.startsWith("rtsp://")
                ? new String[] {"$", "|", "\n", "\r", "\t", ",", "，", ";", "；", "\"", "'", " ", "}", "]", ")", "<"}
                : new String[] {"$", "|", "\n", "\r", "\t", "，", ";", "；", "\"", "'", " ", "}", "]", ")", "<"};
        int end = -1;
        for (final String stop : stops) {
            final int index = part.indexOf(stop);
            if (index > 0 && (end < 0 || index < end)) {
                end = index;
            }
        }
        final int comma = part.indexOf(',');
        if (comma > 0 && (comma <= 0 || comma >= part.length()
                || !(part.indexOf('?') >= 0 && part.indexOf('?') <= comma
                && (part.indexOf('#') < 0 || part.indexOf('#') >= comma)
                && (part.substring(0, comma).toLowerCase(Locale.ROOT).startsWith("http://")
                || part.substring(0, comma).toLowerCase(Locale.ROOT).startsWith("https://")
                || part.substring(0, comma).toLowerCase(Locale.ROOT).startsWith("//"))))) {
            if (end < 0 || comma < end) {
                end = comma;
            }
        }

        final java.util.regex.Matcher nestedMarker = java.util.regex.Pattern
                .compile("&[A-Za-z0-9_\\-]+=(?:https?://|rtmp://|rtsp://|rtp://|udp://|//)")
                .matcher(part);
        int markerEnd = -1;
        if (nestedMarker.find()) {
            markerEnd = nestedMarker.start();
        }
        if (markerEnd > 0 && (end < 0 || markerEnd < end)) {
            end = markerEnd;
        }
        return end > 0 ? part.substring(0, end).trim() : part;
    }

    /**
     * Plain substring tests on the lowercased URL, which must not be null; "/iptv" matches
     * whatever text follows it.
     */
    public static boolean isStreamEndpoint(String url) {
        final String lower = url.toLowerCase(Locale.ROOT);
        return lower.contains(".php")
                || lower.contains(".txt")
                || lower.contains("/iptv")
                || lower.contains("/live?")
                || lower.contains("/live/")
                || lower.contains("/tv?");
    }

    /**
     * True when the path before '?' or '#' ends with segment, or when any occurrence of segment in
     * the full URL is followed by the end or by one of ? & # / = : %. For ".m3u8", "a/b.m3u8?x" is
     * true and "a/b.m3u8x" is false; the character before the segment is not checked.
     */
    public static boolean hasPathSegment(String url, String segment) {
        final String path = stripQueryAndFragment(url);
        if (path.endsWith(segment)) {
            return true;
        }
        int start = 0;
        while (start < url.length()) {
            final int index = url.indexOf(segment, start);
            if (index < 0) {
                return false;
            }
            final int end = index + segment.length();
            if (end == url.length()) {
                return true;
            }
            final char next = url.charAt(end);
            if (next == '?' || next == '&' || next == '#' || next == '/'
                    || next == '=' || next == ':' || next == '%') {
                return true;
            }
            start = end;
        }
        return false;
    }

    public static String extractNestedUrl(String url) {
        String raw = url == null ? "" : url.trim();
        if (raw.isEmpty()) {
            return "";
        }
        String lower = raw.toLowerCase(Locale.ROOT);
        // Only text with proxy-like host hints or live, iptv or tv query hints is searched; other
        // text returns "".
        if (!(lower.contains("backend.") || lower.contains("proxy.") || lower.contains("worker.")
                || lower.contains("/live?") || lower.contains("/iptv?") || lower.contains("/tv?"))) {
            return "";
        }

        // Each value ends at the first '&', so an inner URL's own query survives only when it is
        // percent-encoded. Parameter names are matched case-sensitively apart from the listed
        // playUrl spelling.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(
                "[?&](?:url|playurl|playUrl|stream|target|src|source)=([^&\\s\"'<>]+)"
        ).matcher(raw);
        // Parameters are tried in order, and the first decoded value that has a URL start plus a
        // stream scheme or a media, php or txt extension wins, cut by extractUrlToken.
        while (matcher.find()) {
            String candidate = matcher.group(1);
            candidate = stripProxyPrefix(unescapeSlashes(urlDecode(candidate)));
            if (findUrlStart(candidate) < 0) {
                continue;
            }
            String candidateLower = candidate == null ? "" : candidate.toLowerCase(Locale.ROOT);
            if (candidateLower.startsWith("rtmp://") || candidateLower.startsWith("rtsp://")
                    || candidateLower.startsWith("rtp://") || candidateLower.startsWith("udp://")
                    || candidateLower.contains(".m3u8") || candidateLower.contains(".flv")
                    || candidateLower.contains(".php") || candidateLower.contains(".txt")) {
                return extractUrlToken(candidate);
            }
        }
        return "";
    }

    public static String normalizeKey(String key) {
        // For example " Content_Type " becomes "content-type", and null becomes "".
        return key == null ? "" : key.trim().replace('_', '-').toLowerCase(Locale.ROOT);
    }

    /**
     * Cuts at the earlier of the first '?' and the first '#'; url must not be null.
     */
    public static String stripQueryAndFragment(String url) {
        int end = url.length();
        final int query = url.indexOf('?');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        final int fragment = url.indexOf('#');
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        return url.substring(0, end);
    }

    public static String stripProxyPrefix(String url) {
        String value = url == null ? "" : url.trim();
        final String[] prefixes = {"proxy://", "ijk://", "exo://", "system://", "video://", "hls://", "m3u8://", "flv://"};
        boolean stripped;
        do {
            final String lower = value.toLowerCase(Locale.ROOT);
            stripped = false;
            for (final String prefix : prefixes) {
                if (lower.startsWith(prefix)) {
                    value = value.substring(prefix.length()).trim();
                    stripped = true;
                    break;
                }
            }
        } while (stripped);
        return value;
    }

    public static String unescapeSlashes(String value) {
        final String source = value == null ? "" : value;
        // The doubled-backslash form is replaced first; otherwise "\\/" would become "\/" instead
        // of "/".
        return source.replace("\\\\/", "/").replace("\\/", "/");
    }

}
