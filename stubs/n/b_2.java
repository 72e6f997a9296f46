package n;

import android.util.Log;

/**
 * Stand-in for the media engine's assertion and logging helpers.
 */
public final class b_2 {
    /** Checks an argument. */
    public static void c(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Checks the caller's state. */
    public static void i(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Checks that a reference is set and hands it back. */
    public static <T> T j(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Checks that a value the caller's state needs is set and hands it back. */
    public static <T> T k(T reference, String message) {
        if (reference == null) {
            throw new IllegalStateException(message);
        }
        return reference;
    }

    public static void r(String tag, String message) {
        Log.i(tag, message);
    }

    public static void A(String tag, String message) {
        Log.w(tag, message);
    }

    public static void B(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
