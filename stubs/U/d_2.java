package U;

/** Stand-in for the media engine's input format of a decoder evaluation. The project's code only passes it on, so it carries nothing. */
public final class d_2 {
}
