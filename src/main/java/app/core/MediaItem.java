package app.core;

/**
 * The size of the decoded video, in pixels.
 */
public final class MediaItem {
    public final int width;
    public final int height;

    public MediaItem(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
