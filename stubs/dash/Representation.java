package dash;

import app.core.CodecFormat;

import index.SegmentIndex;

import java.util.List;

/**
 * Stands in for the media engine's DASH Representation: one encoding of a stream, its base URLs,
 * its initialization segment (null when none) and its segment index.
 */
public final class Representation {
    public final String id;
    public final CodecFormat format;
    public final List<BaseUrl> baseUrls;
    public final UrlRange initialization;
    public final SegmentIndex index;

    public Representation(String id, CodecFormat format, List<BaseUrl> baseUrls, UrlRange initialization,
            SegmentIndex index) {
        this.id = id;
        this.format = format;
        this.baseUrls = baseUrls;
        this.initialization = initialization;
        this.index = index;
    }

    public SegmentIndex getIndex() {
        return index;
    }
}
