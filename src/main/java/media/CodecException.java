package media;

/**
 * A codec failure together with the codec that was in use.
 */
public class CodecException extends Exception {
    public final CodecInfo codecInfo;

    public CodecException(Throwable cause, CodecInfo codecInfo) {
        super("Decoder failed: " + (codecInfo == null ? null : codecInfo.name), cause);
        this.codecInfo = codecInfo;
    }
}
