package app.playback;

/**
 * The playback cache's size as the profile page and the cleanup task show it: bytes of cached video
 * and of cached images. kind 1 is the only one built.
 */
public final class PlayerPanel {
    public final int kind;
    public final long videoBytes;
    public final long imageBytes;

    public PlayerPanel(int kind, long videoBytes, long imageBytes) {
        this.kind = kind;
        this.videoBytes = videoBytes;
        this.imageBytes = imageBytes;
    }
}
