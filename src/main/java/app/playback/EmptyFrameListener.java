/*
 * A VideoFrameListener that ignores every frame; VideoSinkImpl installs it until a real listener
 * is set.
 */
package app.playback;

import android.media.MediaFormat;

import app.core.CodecFormat;

public final class EmptyFrameListener implements VideoFrameListener {
    @Override
    public final void onVideoFrame(long j, long j2, CodecFormat codecFormat, MediaFormat mediaFormat) {
    }
}
