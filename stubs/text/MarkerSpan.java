package text;

/**
 * Stand-in for the media engine's parameterless subtitle span (horizontal text inside vertical
 * text): it only marks a range (span type 3 in app.ui.MediaHelper's cue bundles).
 */
public final class MarkerSpan {
}
