package app.core;

import media.sample.ImageLayoutListener;

/**
 * One track of a container file: its id, type, timescale and duration, its format and the
 * encryption boxes its sample descriptions refer to.
 */
public final class Track {
    public final int id;
    public final int type;
    public final long timescale;
    public final long durationUs;
    public final CodecFormat format;
    public final ImageLayoutListener[] encryptionBoxes;

    public Track(int id, int type, long timescale, long durationUs, CodecFormat format, ImageLayoutListener[] encryptionBoxes) {
        this.id = id;
        this.type = type;
        this.timescale = timescale;
        this.durationUs = durationUs;
        this.format = format;
        this.encryptionBoxes = encryptionBoxes;
    }
}
