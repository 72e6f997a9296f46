package app.playback;

/**
 * The moment a player event happened, taken once and shared by everything reported for it.
 */
public final class Transaction {
    public final long realtimeMs;

    public Transaction(long realtimeMs) {
        this.realtimeMs = realtimeMs;
    }
}
