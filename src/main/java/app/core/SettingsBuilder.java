package app.core;

/** Builds a media item's live settings; the default target offset is unset (-1). */
public final class SettingsBuilder {
    public long targetOffsetMs = -1L;

    public ImageLayoutListener build() {
        return new ImageLayoutListener(targetOffsetMs);
    }
}
