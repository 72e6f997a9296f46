package app.core;

/**
 * The formats of one group of interchangeable tracks; length is their count.
 */
public final class TrackGroup {
    public final int length;
    public final CodecFormat[] formats;

    public TrackGroup(CodecFormat... formats) {
        this.formats = formats;
        this.length = formats.length;
    }
}
