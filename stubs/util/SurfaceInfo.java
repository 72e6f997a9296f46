package util;

/**
 * Stand-in for the media engine's description of an output surface's size.
 */
public final class SurfaceInfo {
    public final int width;
    public final int height;

    public SurfaceInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
