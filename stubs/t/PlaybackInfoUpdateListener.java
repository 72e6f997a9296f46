package t;

/** Stand-in for the media engine's playback info update listener: g is the player it updates. */
public final class PlaybackInfoUpdateListener {
    public final y_2 g;

    public PlaybackInfoUpdateListener(y_2 player) {
        this.g = player;
    }
}
