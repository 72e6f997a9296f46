package n;

import android.os.Build;

/** Stand-in for the media engine's utilities: time unit conversions and the device summary a. */
public final class z_2 {
    public static final String a = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    /** value limited to [min, max]. */
    public static int i(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Inflates input's remaining bytes into output when they start with a zlib header (0x78),
     * as compressed subtitle packets do; false leaves both as they were.
     */
    public static boolean K(t_2 input, t_2 output, java.util.zip.Inflater inflater) {
        if (input.a() <= 0 || (input.a[input.b] & 0xff) != 0x78) return false;
        inflater.reset();
        inflater.setInput(input.a, input.b, input.a());
        byte[] buffer = output.a.length == 0 ? new byte[input.a() * 2 + 16] : output.a;
        int size = 0;
        try {
            while (!inflater.finished() && !inflater.needsDictionary() && !inflater.needsInput()) {
                if (size == buffer.length) buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);
                size += inflater.inflate(buffer, size, buffer.length - size);
            }
            if (!inflater.finished()) return false;
        } catch (java.util.zip.DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
        output.G(buffer, size);
        return true;
    }

    /** Milliseconds to microseconds; the unset marker stays as it is. */
    public static long L(long timeMs) {
        return timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000L;
    }

    /** Microseconds to milliseconds; the unset marker stays as it is. */
    public static long X(long timeUs) {
        return timeUs == -9223372036854775807L || timeUs == Long.MIN_VALUE ? timeUs : timeUs / 1000L;
    }
}
