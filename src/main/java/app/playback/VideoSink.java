/*
 * Contract for a video output stage. It takes input frames with presentation times and renders
 * them against a playback position. It also manages the output surface, stream changes, flushing,
 * end of stream and listeners. render reports failures as PlaybackException.
 */
package app.playback;

import android.view.Surface;

import app.core.CodecFormat;
import media.ProtoFieldHandler;
import util.SurfaceInfo;

import java.util.List;

public interface VideoSink {
    void clearOutput();

    void clearSurface();

    void flushStream(boolean z);

    Surface getSurface();

    boolean isEnded();

    boolean isFormatSupported(CodecFormat raw);

    boolean isReady();

    void markEndOfInput();

    void prepareOutput();

    void release();

    /**
     * Returns whether the frame was accepted; VideoSinkImpl returns true for every frame.
     */
    boolean registerInputFrame(long j, FrameInfo snapshot);

    void render(long j, long j2) throws PlaybackException;

    void setEffects(List list);

    void setFirstFrameRendered();

    void setFrameListener(VideoFrameListener listener);

    void setOutputSurface(Surface surface, SurfaceInfo callback);

    void setPlaybackSpeed(float f);

    void setStartTime(long j);

    void setStream(CodecFormat format, long j, int i, List list);

    void setSynchronizing(boolean z);

    void setVideoScalingMode(int i);

    void setVideoSinkListener(ProtoFieldHandler listener);

    void signalEndOfStream();

    boolean tryToDrop(boolean z);
}
