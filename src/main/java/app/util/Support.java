package app.util;

/** Bundle keys: an index written in the largest radix, so keys stay short. */
public final class Support {
    private Support() {
    }

    public static String indexKey(int index) {
        return Integer.toString(index, Character.MAX_RADIX);
    }
}
