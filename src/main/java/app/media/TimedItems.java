package app.media;

/**
 * A selection of items (such as a track selection's formats) some of which may be excluded for
 * a while after a failure.
 */
public interface TimedItems {
    int length();

    boolean isExcluded(int index, long nowMs);
}
