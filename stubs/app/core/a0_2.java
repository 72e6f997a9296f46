package app.core;

/** Stand-in for the media engine's video size: a width, b height, c pixel width/height ratio. */
public final class a0_2 {
    /** The size before any frame is known. */
    public static final a0_2 UNKNOWN = new a0_2(0, 0, 1f);

    public final int a;
    public final int b;
    public final float c;

    public a0_2(int width, int height, float pixelWidthHeightRatio) {
        this.a = width;
        this.b = height;
        this.c = pixelWidthHeightRatio;
    }
}
