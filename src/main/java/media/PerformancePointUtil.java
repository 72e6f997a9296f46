package media;

import android.media.AudioAttributes;
import android.media.MediaCodecInfo;

/**
 * Calls that exist only from API 29 on, kept out of their callers so those load on older devices.
 */
public final class PerformancePointUtil {
    /** 720p at 60 frames per second, the rate a decoder must cover to count as fast. */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint referencePoint;

    public static void prepare() {
        if (referencePoint == null) {
            referencePoint = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
        }
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint referencePoint() {
        prepare();
        return referencePoint;
    }

    public static void applyBuilder(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }
}
