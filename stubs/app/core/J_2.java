package app.core;

/** Stand-in for the media engine's position record of a discontinuity. The project's listener ignores it, so it carries nothing. */
public final class J_2 {
}
