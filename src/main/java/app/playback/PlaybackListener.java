/*
 * Sink callbacks. NONE, a RetryPolicy, is the listener VideoSinkImpl starts with.
 */
package app.playback;

import app.core.MediaItem;
import app.ui.RetryPolicy;

public interface PlaybackListener {
    RetryPolicy NONE = new RetryPolicy(8);

    void onEvent(MediaItem log);

    void onInput();

    void onStarted();

    void onStopped();
}
