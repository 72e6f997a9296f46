package app.core;

/**
 * One entry of a player's media information, handed as is to the event sink.
 */
public final class Info {
    public final Object value;

    public Info(Object value) {
        this.value = value;
    }
}
