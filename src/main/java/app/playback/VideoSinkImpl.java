/*
 * Video sink that hands timing and surface work to a PlayerCore and keeps frame timestamps in
 * FrameTimings. registerInputFrame appends each presentation time to a growable ring buffer and
 * queues its FrameInfo. setStream queues size and offset changes keyed just past the last written
 * time, so they apply after frames already buffered. flushStream empties the buffer and keeps only
 * the newest pending size and offset. Listener tasks are discarded until setVideoSinkListener
 * installs a direct executor.
 */
package app.playback;

import android.view.Surface;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Executor;

import app.core.CodecFormat;
import app.core.MediaFormatBuilder;
import app.core.MediaItem;
import app.ui.CachedBitmap;
import engine.RenderException;
import concurrent.DirectExecutor;
import media.CacheCleanupTask;
import media.ProtoFieldHandler;
import media.sample.BitSampleReader;
import media.sample.LongValueQueue;
import util.Assertions;
import util.SurfaceInfo;
import util.VideoConfig;

public final class VideoSinkImpl implements VideoSink {
    public Surface outputSurface;
    public final PlayerCore renderer;
    public final FrameTimings frameTimings;
    /**
     * FrameInfo objects in registration order; flushStream clears them.
     */
    public final ArrayDeque pendingFrames;
    /**
     * Last offset seen by setStream. It starts at the unset value Long.MIN_VALUE + 1, so the first
     * real offset is always recorded.
     */
    public long lastInputTimeUs;
    public Executor listenerExecutor;
    public PlaybackListener sinkListener;
    public VideoFrameListener frameListener;
    public CodecFormat inputFormat;

    @Override
    public final void setStream(CodecFormat format, long offsetUs, int mode, List effects) {
        // Only an empty effects list is accepted; checkArgument throws otherwise.
        Assertions.checkArgument(effects.isEmpty());
        int newWidth = format.width;
        int newHeight = format.height;
        CodecFormat codecFormat = this.inputFormat;
        FrameTimings timings = this.frameTimings;
        // A size change is queued one past the last written timestamp, or at 0 when nothing was
        // written since the last flush. Example: with a last write of 33,000, a switch from
        // 1280x720 to 1920x1080 is queued at 33,001.
        if (newWidth != codecFormat.width || newHeight != codecFormat.height) {
            LongValueQueue pendingSizes = timings.timestamps;
            long lastWriteUs = timings.lastWriteUs;
            pendingSizes.add(lastWriteUs == -9223372036854775807L ? 0L : lastWriteUs + 1L, new MediaItem(newWidth, newHeight));
        }
        float newAspect = format.pixelAspectRatio;
        // Compared against the previous format, which is why the new format is stored only
        // afterward.
        if (newAspect != this.inputFormat.pixelAspectRatio) {
            this.renderer.applySpeed(newAspect);
        }
        this.inputFormat = format;
        // With no timestamps buffered, the offset applies at once and the frame controller is told
        // of the change. Otherwise it is queued one past the last write, or at Long.MIN_VALUE / 2
        // when nothing was written.
        if (offsetUs != this.lastInputTimeUs) {
            if (timings.readers.readCount == 0) {
                timings.frameController.onStreamChanged(mode);
                timings.pendingOffsetUs = offsetUs;
            } else {
                LongValueQueue pendingOffsets = timings.offsets;
                long lastWriteUs = timings.lastWriteUs;
                pendingOffsets.add(lastWriteUs == -9223372036854775807L ? -4611686018427387904L : lastWriteUs + 1L, offsetUs);
            }
            this.lastInputTimeUs = offsetUs;
        }
    }

    @Override
    public final void flushStream(boolean resetClock) {
        // resetClock zeroes the timer position, sets its anchor and next times to -1, and puts the
        // renderer's times back to the unset value. playbackState drops to at most 1.
        if (resetClock) {
            PlayerCore renderer = this.renderer;
            PlaybackTimer timer = renderer.timer;
            timer.positionUs = 0L;
            timer.anchorUs = -1L;
            timer.nextUs = -1L;
            renderer.lastPositionUs = -9223372036854775807L;
            renderer.startTimeUs = -9223372036854775807L;
            renderer.playbackState = Math.min(renderer.playbackState, 1);
            renderer.pendingStartUs = -9223372036854775807L;
        }
        FrameTimings timings = this.frameTimings;
        LongValueQueue pendingTimestamps = timings.timestamps;
        BitSampleReader readyFrames = timings.readers;
        // Empties the ring buffer. bitsPerValue at -1 makes the next write land in slot 0, and
        // readCount 0 lets setStream apply offsets immediately.
        readyFrames.readIndex = 0;
        readyFrames.bitsPerValue = -1;
        readyFrames.readCount = 0;
        timings.lastWriteUs = -9223372036854775807L;
        timings.lastReadUs = -9223372036854775807L;
        timings.pendingUs = -9223372036854775807L;
        LongValueQueue pendingOffsets = timings.offsets;
        // Only the newest pending offset survives, and it takes effect at once. Example: offsets
        // queued for 10,000 and 20,000 leave pendingOffsetUs at 20,000 and an empty queue.
        if (pendingOffsets.size() > 0) {
            Assertions.checkState(pendingOffsets.size() > 0);
            while (pendingOffsets.size() > 1) {
                pendingOffsets.poll();
            }
            timings.pendingOffsetUs = (Long) pendingOffsets.poll();
        }
        // The newest pending size is re-queued at key 0, so it applies from the first frame after
        // the flush.
        if (pendingTimestamps.size() > 0) {
            Assertions.checkState(pendingTimestamps.size() > 0);
            while (pendingTimestamps.size() > 1) {
                pendingTimestamps.poll();
            }
            pendingTimestamps.add(0L, (MediaItem) pendingTimestamps.poll());
        }
        this.pendingFrames.clear();
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isEnded() {
        // Ended only once markEndOfInput has set pendingUs and reading has reached that same time.
        // Registering a new frame resets pendingUs and ends this state.
        FrameTimings timings = this.frameTimings;
        long pendingUs = timings.pendingUs;
        return pendingUs != -9223372036854775807L && timings.lastReadUs == pendingUs;
    }

    @Override
    public final void signalEndOfStream() {
        this.renderer.signalEndOfStream();
    }

    @Override
    public final void setSynchronizing(boolean synchronizing) {
        this.renderer.setSynchronizing(synchronizing);
    }

    @Override
    public final boolean tryToDrop(boolean force) {
        return this.renderer.tryToDrop(force);
    }

    @Override
    public final void setVideoScalingMode(int scaleMode) {
        PlaybackTimer timer = this.renderer.timer;
        // An unchanged mode returns early, so the timer refreshes only on a real change.
        if (timer.scalingMode == scaleMode) {
            return;
        }
        timer.scalingMode = scaleMode;
        timer.refresh(true);
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) throws PlaybackException {
        // A RenderException is rethrown as PlaybackException carrying the current input format.
        try {
            this.frameTimings.render(positionUs, elapsedRealtimeUs);
        } catch (RenderException e) {
            throw new PlaybackException(e, this.inputFormat);
        }
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        this.renderer.setSpeed(speed);
    }

    @Override
    public final void setFirstFrameRendered() {
        PlayerCore renderer = this.renderer;
        // Only state 0 advances to 1; higher states stay as they are.
        if (renderer.playbackState == 0) {
            renderer.playbackState = 1;
        }
    }

    /**
     * The video config is written into the shared PlayerCore. FrameTimings gets a CachedBitmap
     * holding this sink, the holder type SinkRunnable reads its sink from.
     */
    public VideoSinkImpl(PlayerCore renderer, VideoConfig videoConfig) {
        this.renderer = renderer;
        renderer.config = videoConfig;
        this.frameTimings = new FrameTimings(new CachedBitmap(this), renderer);
        this.pendingFrames = new ArrayDeque<>();
        this.inputFormat = new CodecFormat(new MediaFormatBuilder());
        this.lastInputTimeUs = -9223372036854775807L;
        this.sinkListener = PlaybackListener.NONE;
        this.listenerExecutor = new ThreadExecutor(0);
        this.frameListener = new EmptyFrameListener();
    }

    @Override
    public final void setVideoSinkListener(ProtoFieldHandler listener) {
        // Replaces the discarding ThreadExecutor with DirectExecutor.INSTANCE for later listener
        // tasks.
        this.sinkListener = listener;
        this.listenerExecutor = DirectExecutor.INSTANCE;
    }

    @Override
    public final Surface getSurface() {
        Surface surface = this.outputSurface;
        // Throws when no surface is set, including after clearSurface.
        Assertions.checkStateNotNull(surface);
        return surface;
    }

    @Override
    public final void setOutputSurface(Surface surface, SurfaceInfo size) {
        this.outputSurface = surface;
        this.renderer.setSurface(surface);
    }

    @Override
    public final void clearSurface() {
        this.outputSurface = null;
        this.renderer.setSurface(null);
    }

    @Override
    public final void clearOutput() {
        this.renderer.clearOutput();
    }

    @Override
    public final void setFrameListener(VideoFrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public final void setEffects(List effects) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setStartTime(long startTimeUs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isFormatSupported(CodecFormat raw) {
        return true;
    }

    @Override
    public final void prepareOutput() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void markEndOfInput() {
        FrameTimings timings = this.frameTimings;
        // With no frame written since the last flush, the write and read times both become
        // Long.MIN_VALUE. pendingUs then equals lastReadUs, so isEnded reports true at once;
        // otherwise it ends when reading reaches the last write.
        if (timings.lastWriteUs == -9223372036854775807L) {
            timings.lastWriteUs = Long.MIN_VALUE;
            timings.lastReadUs = Long.MIN_VALUE;
        }
        timings.pendingUs = timings.lastWriteUs;
    }

    @Override
    public final boolean registerInputFrame(long presentationTimeUs, FrameInfo frame) {
        this.pendingFrames.add(frame);
        FrameTimings timings = this.frameTimings;
        BitSampleReader queue = timings.readers;
        int size = queue.readCount;
        long[] values = (long[]) queue.source;
        // grow the ring buffer when it is full
        if (size == values.length) {
            // Doubling past the int range gives a negative capacity, which throws. The two copies
            // unroll the ring so the oldest value lands at index 0 and the newest at readCount -
            // 1, where the write index then points. Example: capacity 4 with head 3 copies slot 3,
            // then slots 0 to 2. Masking with capacity - 1 wraps correctly only while the capacity
            // is a power of two.
            int newCapacity = values.length << 1;
            if (newCapacity < 0) {
                throw new IllegalStateException();
            }
            long[] grown = new long[newCapacity];
            int length = values.length;
            int head = queue.readIndex;
            int tailLength = length - head;
            System.arraycopy(values, head, grown, 0, tailLength);
            System.arraycopy((long[]) queue.source, 0, grown, tailLength, head);
            queue.readIndex = 0;
            queue.bitsPerValue = queue.readCount - 1;
            queue.source = grown;
            queue.mask = newCapacity - 1;
        }
        int index = queue.bitsPerValue = queue.bitsPerValue + 1 & queue.mask;
        ((long[]) queue.source)[index] = presentationTimeUs;
        queue.readCount++;
        // Recording the write time lets later setStream changes key after this frame. Clearing
        // pendingUs undoes an earlier end-of-input mark.
        timings.lastWriteUs = presentationTimeUs;
        timings.pendingUs = -9223372036854775807L;
        // The listener executor discards this CacheCleanupTask until setVideoSinkListener installs
        // a listener.
        this.listenerExecutor.execute(new CacheCleanupTask(1, this));
        return true;
    }

    @Override
    public final void release() {
    }
}
