package app.core;

/**
 * The player's current media metadata, handed to result sinks when it changes.
 */
public final class Payload {
    public final MetadataWriter[] entries;

    public Payload(MetadataWriter[] entries) {
        this.entries = entries;
    }
}
