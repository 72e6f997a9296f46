package app.ui2;

/** Describes one media load for load-event listeners; no listener here reads any of its details. */
public final class LoadEventInfo {
}
