package metadata;

import app.core.MetadataWriter;

/**
 * Stand-in for the media engine's timed metadata: the entries found at one presentation time.
 */
public final class Metadata {
    public final long presentationTimeUs;
    public final MetadataWriter[] entries;

    public Metadata(long presentationTimeUs, MetadataWriter... entries) {
        this.presentationTimeUs = presentationTimeUs;
        this.entries = entries;
    }
}
