package media.sample;

/**
 * One media sample passed through unchanged; MediaHelper kind 21 only narrows its type.
 */
public final class Sample {
}
