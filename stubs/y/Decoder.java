package y;

/**
 * Stand-in for the media engine's reference to a DRM session that a player holds on to. The
 * project plays only clear content, so DEFAULT, the reference to no session, is the only one.
 */
public interface Decoder {
    Decoder DEFAULT = new Decoder() {
    };
}
