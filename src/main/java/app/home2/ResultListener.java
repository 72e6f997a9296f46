/*
 * Callback that receives a finished background task so its outcome can be read.
 */
package app.home2;

import app.playback.BackgroundTask;

public interface ResultListener {
    void onResult(BackgroundTask result);
}
