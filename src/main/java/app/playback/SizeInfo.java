/*
 * Mutable width, height and rotation; the no-argument constructor leaves all three at zero.
 */
package app.playback;

public final class SizeInfo {
    public int width;
    public int height;
    public int rotation;

    public SizeInfo(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public SizeInfo() {
    }
}
