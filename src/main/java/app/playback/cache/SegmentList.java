package app.playback.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SegmentList {

    public final TrackInfo trackIndex;
    public final List segments;

    public SegmentList(TrackInfo trackIndex, Uri segmentUri, long rangeStart, long rangeEnd) {
        this(trackIndex, Collections.singletonList(new UriRange(segmentUri, rangeStart, rangeEnd)));
    }

    /**
     * The list is copied and wrapped as unmodifiable, so later changes to the caller's list do not
     * show. Null gives an empty list.
     */
    public SegmentList(TrackInfo trackIndex, List segments) {
        this.trackIndex = trackIndex;
        this.segments = segments == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(segments));
    }
}
