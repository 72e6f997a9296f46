package O;

/** Stand-in for the media engine's default extractors factory. The project's code only passes it on, so it carries nothing. */
public final class l_2 {
}
