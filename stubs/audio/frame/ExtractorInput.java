package audio.frame;

/** Stand-in for the media engine's extractor input: reads bytes of the stream being parsed. */
public interface ExtractorInput {
    // Returns false at the end of input when allowEndOfInput is set.
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput);
}
