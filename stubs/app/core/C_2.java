package app.core;

/** Stand-in for the media engine's playback-state-change record. The project's listener ignores it, so it carries nothing. */
public final class C_2 {
}
