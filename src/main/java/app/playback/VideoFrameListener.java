package app.playback;

import android.media.MediaFormat;

import app.core.CodecFormat;

/**
 * Told about each video frame just before it is released to the surface.
 */
public interface VideoFrameListener {
    void onVideoFrame(long presentationTimeUs, long releaseTimeNs, CodecFormat format, MediaFormat mediaFormat);
}
