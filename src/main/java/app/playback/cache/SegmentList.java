/*
 * Holds a TrackInfo with an unmodifiable copy of its segment list; a null list becomes empty, and
 * the four-argument constructor wraps a single UriRange.
 */
package app.playback.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SegmentList {

    public final TrackInfo info;
    public final List segments;

    public SegmentList(TrackInfo info, Uri segmentUri, long rangeStart, long rangeEnd) {
        this(info, Collections.singletonList(new UriRange(segmentUri, rangeStart, rangeEnd)));
    }

    public SegmentList(TrackInfo info, List segments) {
        this.info = info;
        // Copying first means later changes to the caller's list do not show through.
        this.segments = segments == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(segments));
    }
}
