package app.core;

/**
 * One value held for a caller that only unwraps it (MediaHelper kind 4 reads value out of each
 * track group's wrapper).
 */
public final class Wrapper {
    public final Object value;

    public Wrapper(Object value) {
        this.value = value;
    }
}
