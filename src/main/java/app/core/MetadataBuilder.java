package app.core;

/**
 * Gathers the media's metadata from its metadata entries.
 */
public final class MetadataBuilder {
    public String title;
    public byte[] artworkData;
    public int artworkType = -1;

    /**
     * Keeps the picture unless one is already held and only a front cover (type 3) may replace
     * it: a front cover always wins, and any picture replaces one that is not a front cover.
     */
    public MetadataBuilder write(byte[] data, int pictureType) {
        if (artworkData == null || pictureType == 3 || artworkType != 3) {
            artworkData = data.clone();
            artworkType = pictureType;
        }
        return this;
    }
}
