package session;

/** An open playback session that is closed when its engine stops. */
public final class SessionHandle {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
