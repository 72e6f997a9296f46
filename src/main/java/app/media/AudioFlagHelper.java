package app.media;

import android.media.AudioAttributes;

/**
 * The audio attribute settings that exist from API 32 on: spatialization is left to the platform
 * and the content is not marked as already spatialized.
 */
public final class AudioFlagHelper {
    private AudioFlagHelper() {
    }

    public static void applyFlagsLow(AudioAttributes.Builder builder) {
        builder.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO);
    }

    public static void applyFlagsHigh(AudioAttributes.Builder builder) {
        builder.setIsContentSpatialized(false);
    }
}
