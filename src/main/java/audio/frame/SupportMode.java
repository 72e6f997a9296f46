package audio.frame;

/**
 * How a format is supported; instances are told apart by identity.
 */
public interface SupportMode {
}
