/*
 * Decides by string checks whether a URL looks like a playlist, and rewrites the BaseURL elements
 * of a parsed XML manifest tree so each one points at the string produced for its resolved address
 * through the mapper. rewriteBaseUrls recurses through element children and passes the first
 * resolved BaseURL of a level down as the base for deeper levels.
 */
package app.playback.cache;

import app.layout.LayoutFactory;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class HlsPlaylistRewriter {
    /**
     * Captures in group 2 the value of a URI attribute in double or single quotes; the
     * backreference makes the closing quote match the opening one, and the lazy group stops at the
     * first such quote.
     */
    public static final Pattern uriPattern = Pattern.compile("URI=(\\\"|')(.*?)(\\1)");

    public static boolean isManifestUrl(String url) {
        String value = url == null ? "" : url.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return false;
        }
        if (stripQueryAndFragment(value).endsWith(".m3u8")) {
            return true;
        }
        // Falls back to finding .m3u8 in the middle of the URL, where it counts only when followed
        // by the end of the string or a delimiter, so "/a.m3u8/seg" matches but "/a.m3u8x" does
        // not and the search resumes after it.
        int searchFrom = 0;
        while (searchFrom < value.length()) {
            int match = value.indexOf(".m3u8", searchFrom);
            if (match < 0) break;
            int end = match + ".m3u8".length();
            if (end == value.length()) return true;
            char next = value.charAt(end);
            if (next == '?' || next == '&' || next == '#' || next == '/' ||
                    next == '=' || next == ':' || next == '%') {
                return true;
            }
            searchFrom = end;
        }
        // Last resort: a path ending in /api/ with a url=jd- parameter, or any .php path, is
        // treated as a playlist too.
        String base = stripQueryAndFragment(value);
        if (base.endsWith("/api/") && value.contains("url=jd-")) return true;
        if (base.endsWith(".php")) return true;
        return false;
    }

    public static String stripQueryAndFragment(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) end = Math.min(end, query);
        int fragment = url.indexOf('#');
        if (fragment >= 0) end = Math.min(end, fragment);
        return url.substring(0, end);
    }

    public static void rewriteBaseUrls(Element root, URI exactBase, PlaybackUrlMapper mapper) {
        URI firstBase = exactBase;
        NodeList children = root.getChildNodes();
        for (int index = 0; index < children.getLength(); index++) {
            Node child = children.item(index);
            if (!(child instanceof Element)) continue;
            Element element = (Element) child;
            String name = element.getLocalName();
            if (name == null) name = element.getNodeName();
            if (!"BaseURL".equals(name)) continue;
            String original = child.getTextContent() == null
                    ? "" : child.getTextContent().trim();
            // Empty entries and entries already pointing at the loopback address are left alone,
            // so a second pass does not wrap an already mapped URL again.
            if (original.isEmpty() || original.startsWith("http://127.0.0.1:")) continue;
            URI absolute = exactBase.resolve(original);
            String proxy = (String) LayoutFactory.apply(mapper, absolute);
            child.setTextContent(proxy);
            // Only the first rewritten BaseURL at this level replaces the base used for the nested
            // elements below.
            if (firstBase == exactBase) firstBase = absolute;
        }
        for (int index = 0; index < children.getLength(); index++) {
            Node child = children.item(index);
            if (!(child instanceof Element)) continue;
            Element element = (Element) child;
            String name = element.getLocalName();
            if (name == null) name = element.getNodeName();
            if (!"BaseURL".equals(name)) {
                rewriteBaseUrls(element, firstBase, mapper);
            }
        }
    }
}
