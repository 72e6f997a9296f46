package app.event;

import app.core.ProgressCallback;

/** Binds a progress callback to a player that dispatches to it. */
public interface Subscriber {
    void bindSubscription(Object dispatchablePlayer, ProgressCallback pid);
}
