package engine;

/**
 * Stand-in for the media engine's player as its period queue sees it: where playback now is.
 */
public interface PlaybackEngine {
    long getPosition();
}
