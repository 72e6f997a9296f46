package app.common;

/**
 * Argument checks for the media records, which reject inconsistent values when they are built.
 */
public final class Checks {
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
