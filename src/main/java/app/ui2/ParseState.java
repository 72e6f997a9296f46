package app.ui2;

/** A media source that a MediaSourceFactory builds for a content key; its results go to a ResultCallback. */
public interface ParseState {
}
