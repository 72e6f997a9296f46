package dash;

import java.util.List;

/**
 * Stands in for the media engine's DASH AdaptationSet: representations of one content type (type
 * 1 audio, 2 video, 3 text, -1 unknown).
 */
public final class AdaptationSet {
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int type, List<Representation> representations) {
        this.type = type;
        this.representations = representations;
    }
}
