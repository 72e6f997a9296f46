package K;

/** Stand-in for the media engine's default buffer allocator. The project's code only passes it on, so it carries nothing. */
public final class f_2 {
}
