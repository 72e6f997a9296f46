package app.playback;

import app.core.MediaItem;
import app.ui.CachedBitmap;
import engine.RenderException;
import media.sample.BitSampleReader;
import media.sample.LongValueQueue;

/**
 * The frames registered for release, in order, with the size and offset changes keyed to the
 * frame time they apply from. render releases every frame whose time has come.
 */
public final class FrameTimings {
    public final CachedBitmap owner;
    public final PlayerCore frameController;
    public final LongValueQueue timestamps = new LongValueQueue();
    public final LongValueQueue offsets = new LongValueQueue();
    public final BitSampleReader readers = new BitSampleReader();
    public long lastWriteUs = -9223372036854775807L;
    public long lastReadUs = -9223372036854775807L;
    public long pendingUs = -9223372036854775807L;
    public long pendingOffsetUs;
    public MediaItem outputSize;

    public FrameTimings(CachedBitmap owner, PlayerCore frameController) {
        this.owner = owner;
        this.frameController = frameController;
        // The frame queue starts with 16 slots; the mask needs a power-of-two capacity.
        this.readers.source = new long[16];
        this.readers.mask = 15;
        this.readers.bitsPerValue = -1;
    }

    /**
     * Releases, oldest first, each frame due at positionUs; a frame is due once its time less the
     * stream offset is reached, or at once while the first frame is still to be shown.
     */
    public void render(long positionUs, long elapsedRealtimeUs) throws RenderException {
        BitSampleReader queue = this.readers;
        while (queue.readCount > 0) {
            long presentationTimeUs = ((long[]) queue.source)[queue.readIndex];
            Long offset = (Long) this.offsets.pollUntil(presentationTimeUs);
            if (offset != null && offset != this.pendingOffsetUs) {
                this.pendingOffsetUs = offset;
                this.frameController.onStreamChanged(0);
            }
            MediaItem size = (MediaItem) this.timestamps.pollUntil(presentationTimeUs);
            if (size != null) {
                this.outputSize = size;
            }
            long streamTimeUs = presentationTimeUs - this.pendingOffsetUs;
            if (this.frameController.playbackState >= 2 && streamTimeUs > positionUs) {
                return;
            }
            queue.readIndex = queue.readIndex + 1 & queue.mask;
            queue.readCount--;
            this.lastReadUs = presentationTimeUs;
            this.frameController.onFrameReleased(streamTimeUs);
        }
    }
}
