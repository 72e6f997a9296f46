/*
 * Creates a loudness codec controller for an audio session, whose listener callbacks are run
 * through DirectExecutor.
 */
package media;

import android.media.LoudnessCodecController;

import concurrent.DirectExecutor;

public abstract class LoudnessControllerFactory {
    public static LoudnessCodecController createLoudnessController(int sessionId, LoudnessListener listener) {
        return LoudnessCodecController.create(sessionId, DirectExecutor.INSTANCE, listener);
    }
}
