package app.core;

/**
 * Stand-in for the media engine's player event listener: the events the engine stand-in
 * (t.y_2) sends, by the names the project's listener implements.
 */
public interface I_2 {
    /** The video size changed. */
    void a(a0_2 videoSize);

    /** Playback failed. */
    void b(F error);

    /** The first frame of a prepared source is shown. */
    void l();

    /** The playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    void t(int state);

    /** The available and selected tracks changed. */
    void B(W_2 tracks);
}
