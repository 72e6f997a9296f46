package O;

/** Stand-in for the media engine's clipping-configuration builder. The project's code only passes it on, so it carries nothing. */
public final class r_2 {
}
