package A;

/** Stand-in for the media engine's decoder reuse evaluation. The project's code only passes it on, so it carries nothing. */
public final class g_2 {
}
