/*
 * Checked exception that wraps a failure together with the CodecFormat in use at the time.
 */
package app.playback;

import app.core.CodecFormat;

public final class PlaybackException extends Exception {
    public final CodecFormat format;

    public PlaybackException(Exception cause, CodecFormat format) {
        super(cause);
        this.format = format;
    }
}
