package app.ui2;

/** Stand-in for the media engine's parser error: no extractor could read the stream. */
public final class ExtractorException extends java.io.IOException {
    public final boolean containerMalformed;
    public final int dataType;

    public ExtractorException(String message, Throwable cause, boolean containerMalformed, int dataType) {
        super(message, cause);
        this.containerMalformed = containerMalformed;
        this.dataType = dataType;
    }
}
