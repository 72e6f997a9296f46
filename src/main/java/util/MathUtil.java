package util;

import android.media.AudioFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers of the media code: searches over sorted arrays, scaling and clamping.
 */
public final class MathUtil {
    // The log tag of the media code; callers read it under each of these names.
    public static final String TAG = "MediaUtil";
    public static final String tag = TAG;
    public static final String LABEL = TAG;
    public static final String label = TAG;

    public static final byte[] EMPTY_BYTES = new byte[0];

    private MathUtil() {
    }

    /**
     * Index of the first value greater than key (or equal to it when inclusive). Past the end
     * gives array.length, which callers map to "none".
     */
    public static int binarySearch(long[] array, long key, boolean inclusive) {
        int low = 0;
        int high = array.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (inclusive ? array[mid] < key : array[mid] <= key) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * Index of the last value less than key (or equal to it when inclusive). With stayInBounds a
     * key below every value gives 0 rather than -1.
     */
    public static int binarySearch(int[] array, int key, boolean inclusive, boolean stayInBounds) {
        int low = 0;
        int high = array.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (inclusive ? array[mid] <= key : array[mid] < key) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        int index = low - 1;
        return stayInBounds ? Math.max(0, index) : index;
    }

    /** value * multiplier / divisor, exact before the rounding, so large values do not overflow. */
    public static long scaleDuration(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(multiplier))
                .divide(BigDecimal.valueOf(divisor), 0, roundingMode).longValue();
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /** Bytes in one sample of a PCM encoding. */
    public static int bytesPerSample(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case AudioFormat.ENCODING_PCM_32BIT:
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("Not a PCM encoding: " + encoding);
        }
    }
}
