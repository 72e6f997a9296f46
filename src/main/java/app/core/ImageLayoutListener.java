package app.core;

/** A media item's live playback settings: target offset in ms (ContentKey.libraryKey). */
public final class ImageLayoutListener {
    public final long targetOffsetMs;

    public ImageLayoutListener(long targetOffsetMs) {
        this.targetOffsetMs = targetOffsetMs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageLayoutListener && ((ImageLayoutListener) o).targetOffsetMs == targetOffsetMs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(targetOffsetMs);
    }
}
