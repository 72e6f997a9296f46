/*
 * Lists three image kinds, each with a key prefix and a target width and height.
 */
package app.image;

public enum ImageKind {
    COVER("cover:", 420, 640),
    LANDSCAPE("landscape:", 1920, 1080),
    BACKGROUND("background:", 1920, 1080);

    public final String prefix;
    public final int width;
    public final int height;

    ImageKind(String prefix, int width, int height) {
        this.prefix = prefix;
        this.width = width;
        this.height = height;
    }
}
