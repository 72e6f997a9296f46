package k;

/** Stand-in for the media engine's live-configuration builder. The project's code only passes it on, so it carries nothing. */
public final class s_2 {
}
