package media;

/**
 * The media a danmaku load is for. sourceKey names the play source, so cached danmaku of one
 * episode are kept apart per source.
 */
public final class MediaItem {
    public String sourceKey = "";
    public String url = "";
}
