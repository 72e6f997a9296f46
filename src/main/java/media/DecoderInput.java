package media;

/**
 * One decoder input buffer and the sample time written into it.
 */
public final class DecoderInput {
    public long timeUs;
}
