package u;

/** Stand-in for the media engine's analytics event time: when the event happened. */
public final class a_2 {
    public final long realtimeMs;

    public a_2(long realtimeMs) {
        this.realtimeMs = realtimeMs;
    }
}
