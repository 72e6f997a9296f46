/*
 * CodecException built from an IllegalStateException and the CodecInfo it concerns.
 */
package app.playback;

import media.CodecException;
import media.CodecInfo;

public final class SinkFailureException extends CodecException {
    public SinkFailureException(IllegalStateException e, CodecInfo codecInfo) {
        super(e, codecInfo);
    }
}
