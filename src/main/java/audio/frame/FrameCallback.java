package audio.frame;

/**
 * Maps a time to the index of the frame shown at that time.
 */
public interface FrameCallback {
    long scaleTimeUs(long timeUs);
}
