/*
 * Static guards that return quietly when a condition holds or a reference is non-null and throw
 * otherwise, plus thin wrappers over Android's error and warning log.
 */
package util;

import android.util.Log;

/**
 * Checks that the media code states as it runs, and its two log calls. A failed argument check
 * throws IllegalArgumentException, a failed state check IllegalStateException, a null passed to
 * checkNotNull NullPointerException.
 */
public final class Assertions {
    private Assertions() {
    }

    /**
     * check is the same as checkState: both throw IllegalStateException with no message.
     */
    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns the reference so a check and an assignment fit in one expression.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * A null here is treated as a bad state, not a bad argument, hence IllegalStateException.
     */
    public static <T> T checkStateNotNull(T reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    public static <T> T checkStateNotNull(T reference, String message) {
        if (reference == null) {
            throw new IllegalStateException(message);
        }
        return reference;
    }

    /**
     * Logs at error level with the throwable attached; warn logs at warning level.
     */
    public static void log(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
