package app.layout;

/**
 * Four counts under one shape: a rectangle (x, y, width, height) for the video layout, and for a
 * playlist fallback the locations, excluded locations, tracks and excluded tracks in that order.
 */
public final class ItemStats {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ItemStats(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
