package app.core;

/** Stand-in for the media engine's media item as the listener receives it. The project's listener ignores it, so it carries nothing. */
public final class x_2 {
}
