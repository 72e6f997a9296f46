package app.core;

/** Stand-in for the media engine's track selection parameters as the listener receives them. The project's listener ignores it, so it carries nothing. */
public final class H_2 {
}
