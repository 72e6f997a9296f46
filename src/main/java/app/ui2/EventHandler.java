package app.ui2;

import audio.frame.Event;

/**
 * Receives the events that an extractor, once initialised with it, or a kind-2 UiActionTask hands
 * on.
 */
public interface EventHandler {
    void handle(Event event);
}
