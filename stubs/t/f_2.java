package t;

/** Stand-in for the media engine's audio track configuration. The project's code only passes it on, so it carries nothing. */
public final class f_2 {
}
