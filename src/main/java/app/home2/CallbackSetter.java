package app.home2;

import app.playback.BackgroundTask;

/**
 * A page view that hands control back to the home layout: switchPage gives it a BackgroundTask
 * (kind 12) that routes its exit to the right page.
 */
public interface CallbackSetter {
    void setCallback(BackgroundTask callback);
}
