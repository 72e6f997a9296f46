package app.audio;

/**
 * Handed back to the player's thread once an audio track has been released, so code waiting for
 * the release can go on.
 */
public final class ReleaseSignal {
    public boolean released;

    public synchronized void open() {
        released = true;
        notifyAll();
    }
}
