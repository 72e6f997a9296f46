package media;

import android.media.LoudnessCodecController;

/**
 * Told when the platform changes a codec's loudness parameters.
 */
public interface LoudnessListener extends LoudnessCodecController.OnLoudnessCodecUpdateListener {
}
