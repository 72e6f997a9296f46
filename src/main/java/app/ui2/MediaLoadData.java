package app.ui2;

/** Says what a media load was for, for load-event listeners; no listener here reads its details. */
public final class MediaLoadData {
}
