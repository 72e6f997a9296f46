/*
 * Parses a DASH MPD with the JDK's namespace-aware DOM parser into periods, adaptation sets and
 * representations, where the media engine's parser reads the MPD with a pull parser. It resolves
 * BaseURL at each level and builds each representation's Index from the nearest SegmentTemplate,
 * SegmentList or SegmentBase on the representation, adaptation set or period.
 */
package dash;

import android.net.Uri;

import app.core.CodecFormat;
import app.core.MediaFormatBuilder;
import app.core.ParserException;

import common.CommonUtils;

import index.SegmentIndex;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Stands in for the media engine's DashManifestParser: reads an MPD into periods, adaptation sets
 * and representations, resolving BaseURL elements level by level and building each
 * representation's segment index from SegmentTemplate (fixed duration or SegmentTimeline),
 * SegmentList or, failing both, the whole resource as one segment. Template and list attributes
 * are inherited from the adaptation set and period.
 */
public final class DashManifestParser {
    private static final Pattern DURATION = Pattern.compile(
            "^(-)?P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?$");
    private static final Pattern TEMPLATE = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time)(%0(\\d+)d)?\\$");

    public DashManifest parse(Uri uri, InputStream input) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            document = factory.newDocumentBuilder().parse(input);
        } catch (ParserConfigurationException | SAXException e) {
            throw ParserException.create("Malformed DASH manifest", e);
        }
        Element mpd = document.getDocumentElement();
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        // Of the MPD attributes, only type and mediaPresentationDuration are read; the media
        // engine's parser also reads availabilityStartTime, minBufferTime, timeShiftBufferDepth
        // and more.
        long durationMs = parseDurationMs(mpd.getAttribute("mediaPresentationDuration"), -1L);
        String base = resolveBase(uri.toString(), mpd);
        List<Period> periods = new ArrayList<>();
        long nextStartMs = 0L;
        for (Element periodElement : children(mpd, "Period")) {
            long startMs = parseDurationMs(periodElement.getAttribute("start"), nextStartMs);
            long periodDurationMs = parseDurationMs(periodElement.getAttribute("duration"), -1L);
            String periodBase = resolveBase(base, periodElement);
            List<AdaptationSet> sets = new ArrayList<>();
            for (Element setElement : children(periodElement, "AdaptationSet")) {
                String setBase = resolveBase(periodBase, setElement);
                int type = contentType(setElement);
                List<Representation> representations = new ArrayList<>();
                for (Element representationElement : children(setElement, "Representation")) {
                    if (type == -1) type = contentType(representationElement);
                    representations.add(representation(periodElement, setElement, representationElement,
                            resolveBase(setBase, representationElement)));
                }
                sets.add(new AdaptationSet(type, Collections.unmodifiableList(representations)));
            }
            periods.add(new Period(startMs, periodDurationMs, Collections.unmodifiableList(sets)));
            nextStartMs = periodDurationMs >= 0L ? startMs + periodDurationMs : startMs;
        }
        return new DashManifest(dynamic, durationMs, Collections.unmodifiableList(periods));
    }

    private static Representation representation(Element period, Element set, Element element, String base) {
        String id = element.getAttribute("id");
        long bandwidth = parseLong(element.getAttribute("bandwidth"), -1L);
        // Only the bitrate, container MIME type, width and height go into the format; the media
        // engine's parser also reads codecs, frame rate, language and roles.
        MediaFormatBuilder builder = new MediaFormatBuilder();
        builder.bitrate = (int) Math.min(Integer.MAX_VALUE, bandwidth);
        builder.containerMimeType = inherited("mimeType", element, set);
        builder.width = (int) parseLong(inherited("width", element, set), -1L);
        builder.height = (int) parseLong(inherited("height", element, set), -1L);
        CodecFormat format = new CodecFormat(builder);
        // Each representation gets one base URL, because resolveBase uses only the first BaseURL
        // child at each level; the media engine's parser keeps every BaseURL element as an
        // alternative.
        List<BaseUrl> baseUrls = Collections.singletonList(new BaseUrl(base));
        Element[] templates = {child(element, "SegmentTemplate"), child(set, "SegmentTemplate"),
                child(period, "SegmentTemplate")};
        Element[] lists = {child(element, "SegmentList"), child(set, "SegmentList"), child(period, "SegmentList")};
        Element[] bases = {child(element, "SegmentBase"), child(set, "SegmentBase"), child(period, "SegmentBase")};
        Element[] levels = first(templates) != null ? templates : first(lists) != null ? lists : bases;
        long timescale = parseLong(attribute("timescale", levels), 1L);
        long startNumber = parseLong(attribute("startNumber", levels), 1L);
        long presentationTimeOffset = parseLong(attribute("presentationTimeOffset", levels), 0L);
        long duration = parseLong(attribute("duration", levels), -1L);
        long[][] timeline = timeline(levels);
        UrlRange initialization = null;
        List<UrlRange> urls = null;
        String mediaTemplate = null;
        if (first(templates) != null) {
            mediaTemplate = attribute("media", templates);
            String init = attribute("initialization", templates);
            if (init != null) initialization = new UrlRange(fill(init, id, bandwidth, 0L, 0L), 0L, -1L);
        } else {
            Element initElement = null;
            for (Element level : levels) {
                if (level != null && initElement == null) initElement = child(level, "Initialization");
            }
            if (initElement != null) {
                initialization = range(initElement.getAttribute("sourceURL"), initElement.getAttribute("range"));
            }
            urls = new ArrayList<>();
            if (first(lists) != null) {
                for (Element segment : children(first(lists), "SegmentURL")) {
                    urls.add(range(segment.getAttribute("media"), segment.getAttribute("mediaRange")));
                }
            } else {
                // Without a template or list the whole resource is one segment.
                urls.add(new UrlRange("", 0L, -1L));
                startNumber = 1L;
                duration = -1L;
            }
        }
        Index index = new Index(timescale, startNumber, presentationTimeOffset, duration, timeline, urls,
                mediaTemplate, id, bandwidth);
        return new Representation(id, format, baseUrls, initialization, index);
    }

    /**
     * The numbered segments of one representation. Times are in timescale units until converted.
     */
    static final class Index implements SegmentIndex {
        final long timescale;
        final long startNumber;
        final long presentationTimeOffset;
        final long duration;
        final long[] starts;
        final long[] durations;
        final List<UrlRange> urls;
        final String mediaTemplate;
        final String id;
        final long bandwidth;

        Index(long timescale, long startNumber, long presentationTimeOffset, long duration, long[][] timeline,
                List<UrlRange> urls, String mediaTemplate, String id, long bandwidth) {
            this.timescale = Math.max(1L, timescale);
            this.startNumber = startNumber;
            this.presentationTimeOffset = presentationTimeOffset;
            this.duration = duration;
            this.starts = timeline == null ? null : timeline[0];
            this.durations = timeline == null ? null : timeline[1];
            this.urls = urls;
            this.mediaTemplate = mediaTemplate;
            this.id = id;
            this.bandwidth = bandwidth;
        }

        private long toUs(long ticks) {
            return ticks * 1_000_000L / timescale;
        }

        @Override
        public long getFirstSegmentNum() {
            return startNumber;
        }

        @Override
        public long getSegmentCount(long periodDurationUs) {
            if (starts != null) return starts.length;
            if (duration <= 0L) return urls != null ? urls.size() : -1L;
            if (periodDurationUs < 0L) return urls != null ? urls.size() : -1L;
            long segmentUs = Math.max(1L, toUs(duration));
            long count = (periodDurationUs + segmentUs - 1L) / segmentUs;
            return urls != null ? Math.min(count, urls.size()) : count;
        }

        @Override
        public long getTimeUs(long segmentNum) {
            long i = segmentNum - startNumber;
            if (starts != null) return toUs(starts[(int) i] - presentationTimeOffset);
            if (duration > 0L) return toUs(i * duration);
            return 0L;
        }

        @Override
        public long getDurationUs(long segmentNum, long periodDurationUs) {
            long i = segmentNum - startNumber;
            if (durations != null) return toUs(durations[(int) i]);
            if (duration > 0L) {
                long durationUs = toUs(duration);
                // The last segment ends with the period.
                if (periodDurationUs >= 0L && i == getSegmentCount(periodDurationUs) - 1L) {
                    return Math.min(durationUs, periodDurationUs - getTimeUs(segmentNum));
                }
                return durationUs;
            }
            return periodDurationUs;
        }

        @Override
        public UrlRange getSegmentUrl(long segmentNum) {
            int i = (int) (segmentNum - startNumber);
            if (urls != null) return urls.get(i);
            long time = starts != null ? starts[i] : i * Math.max(0L, duration);
            return new UrlRange(fill(mediaTemplate, id, bandwidth, segmentNum, time), 0L, -1L);
        }

        @Override
        public long getSegmentNum(long timeUs, long periodDurationUs) {
            long count = getSegmentCount(periodDurationUs);
            long last = count > 0L ? startNumber + count - 1L : Long.MAX_VALUE;
            if (starts != null) {
                long found = startNumber;
                for (int i = 0; i < starts.length; i++) {
                    if (getTimeUs(startNumber + i) <= timeUs) found = startNumber + i;
                }
                return found;
            }
            if (duration <= 0L) return startNumber;
            long segmentNum = startNumber + Math.max(0L, timeUs) / Math.max(1L, toUs(duration));
            return Math.min(segmentNum, last);
        }
    }

    /** Start times and durations of a SegmentTimeline, repeats expanded; null when there is none. */
    private static long[][] timeline(Element[] levels) {
        Element timeline = null;
        for (Element level : levels) {
            if (level != null && timeline == null) timeline = child(level, "SegmentTimeline");
        }
        if (timeline == null) return null;
        List<Element> entries = children(timeline, "S");
        List<long[]> segments = new ArrayList<>();
        long time = 0L;
        for (int e = 0; e < entries.size(); e++) {
            Element entry = entries.get(e);
            time = parseLong(entry.getAttribute("t"), time);
            long d = parseLong(entry.getAttribute("d"), 0L);
            long r = parseLong(entry.getAttribute("r"), 0L);
            if (r < 0L) {
                // A negative repeat runs up to the next entry's start, when it gives one.
                long nextStart = e + 1 < entries.size() ? parseLong(entries.get(e + 1).getAttribute("t"), -1L) : -1L;
                // When there is no next entry, or it has no t, this stub expands the S entry to a
                // single segment; the media engine's parser instead repeats it up to the period's
                // end.
                r = nextStart > time && d > 0L ? (nextStart - time + d - 1L) / d - 1L : 0L;
            }
            for (long k = 0L; k <= r; k++) {
                segments.add(new long[] {time, d});
                time += d;
            }
        }
        long[][] result = new long[2][segments.size()];
        for (int i = 0; i < segments.size(); i++) {
            result[0][i] = segments.get(i)[0];
            result[1][i] = segments.get(i)[1];
        }
        return result;
    }

    static String fill(String template, String id, long bandwidth, long number, long time) {
        if (template == null) return "";
        Matcher matcher = TEMPLATE.matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if ("RepresentationID".equals(name)) {
                value = id;
            } else {
                long number1 = "Number".equals(name) ? number : "Time".equals(name) ? time : bandwidth;
                value = matcher.group(3) == null ? String.valueOf(number1)
                        : String.format(Locale.US, "%0" + matcher.group(3) + "d", number1);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString().replace("$$", "$");
    }

    private static UrlRange range(String url, String range) {
        if (range == null || range.isEmpty()) return new UrlRange(url, 0L, -1L);
        int dash = range.indexOf('-');
        long start = Long.parseLong(range.substring(0, dash).trim());
        long end = Long.parseLong(range.substring(dash + 1).trim());
        return new UrlRange(url, start, end - start + 1L);
    }

    private static int contentType(Element element) {
        String contentType = element.getAttribute("contentType");
        String mimeType = element.getAttribute("mimeType");
        String value = !contentType.isEmpty() ? contentType : mimeType;
        if (value.startsWith("video")) return 2;
        if (value.startsWith("audio")) return 1;
        if (value.startsWith("text") || value.contains("ttml") || value.contains("vtt")) return 3;
        return -1;
    }

    private static String resolveBase(String base, Element element) {
        Element baseUrl = child(element, "BaseURL");
        if (baseUrl == null) return base;
        return CommonUtils.resolveUri(base, baseUrl.getTextContent().trim()).toString();
    }

    private static String inherited(String name, Element element, Element parent) {
        return element.hasAttribute(name) ? element.getAttribute(name)
                : parent.hasAttribute(name) ? parent.getAttribute(name) : null;
    }

    private static String attribute(String name, Element[] levels) {
        for (Element level : levels) {
            if (level != null && level.hasAttribute(name)) return level.getAttribute(name);
        }
        return null;
    }

    private static Element first(Element[] levels) {
        for (Element level : levels) {
            if (level != null) return level;
        }
        return null;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
                if (name.equals(local)) found.add((Element) node);
            }
        }
        return found;
    }

    private static long parseLong(String value, long fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** An xs:duration such as PT1H2M3.5S in milliseconds; fallback when absent or malformed. */
    static long parseDurationMs(String value, long fallback) {
        if (value == null || value.isEmpty()) return fallback;
        Matcher matcher = DURATION.matcher(value.trim());
        if (!matcher.matches()) return fallback;
        double seconds = 0;
        double[] unit = {0, 31_556_908.8, 2_629_739.2, 86_400, 3_600, 60, 1};
        for (int group = 2; group <= 7; group++) {
            if (matcher.group(group) != null) seconds += Double.parseDouble(matcher.group(group)) * unit[group - 1];
        }
        long ms = Math.round(seconds * 1000);
        return matcher.group(1) != null ? -ms : ms;
    }
}
