package app.media;

import app.core.FileModifiedKey;

/** Builds a media item's clipping; by default the whole stream (0 to Long.MIN_VALUE, the end). */
public final class ConfigBuilder {
    public long startMs;
    public long endMs = Long.MIN_VALUE;

    public FileModifiedKey build() {
        return new FileModifiedKey(startMs, endMs);
    }
}
