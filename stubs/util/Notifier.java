package util;

import app.core.Signal;

/**
 * Stand-in for the media engine's listener-set callback, run for each listener once an iteration
 * of events has been handed out, with the flags of the events sent.
 */
public interface Notifier {
    void onFinished(Object listener, Signal flags);
}
