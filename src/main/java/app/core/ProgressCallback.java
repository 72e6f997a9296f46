package app.core;

/** Marks a subscriber's progress target; the Dispatcher it is handed to decides what it hears. */
public interface ProgressCallback {
}
