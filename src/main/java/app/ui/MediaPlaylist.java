package app.ui;

import java.util.List;

/**
 * An HLS media playlist: its segments in order, the media sequence number of the first one, the
 * total duration and whether #EXT-X-ENDLIST closes it (no more segments will be added).
 */
public final class MediaPlaylist extends Manifest {
    public final List<MediaSegment> segments;
    public final long mediaSequence;
    public final long durationUs;
    public final boolean hasEndTag;

    public MediaPlaylist(String baseUri, List<MediaSegment> segments, long mediaSequence, long durationUs,
            boolean hasEndTag) {
        super(baseUri);
        this.segments = segments;
        this.mediaSequence = mediaSequence;
        this.durationUs = durationUs;
        this.hasEndTag = hasEndTag;
    }
}
