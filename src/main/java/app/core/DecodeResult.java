/*
 * Keeps one decode's metadata entries as an array, taken as given or copied from a list.
 */
package app.core;

import java.util.List;

/**
 * The metadata entries that one decode produced.
 */
public final class DecodeResult {
    public final MetadataWriter[] entries;

    public DecodeResult(MetadataWriter[] entries) {
        this.entries = entries;
    }

    public DecodeResult(List entries) {
        // Any element that is not a MetadataWriter makes toArray throw ArrayStoreException.
        this.entries = (MetadataWriter[]) entries.toArray(new MetadataWriter[0]);
    }
}
