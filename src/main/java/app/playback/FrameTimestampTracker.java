/*
 * Tracks the spacing of successive frame timestamps. The second frame sets a reference delta, and
 * each later delta is an inlier if within 1,000,000 of it; otherwise it flags its slot in a
 * 15-entry window. The sequence is stable once more than 15 frames have been added and no slot is
 * flagged. reset() clears the counts and flags, and the next two frames set new first and
 * reference times.
 */
package app.playback;

import java.util.Arrays;

public final class FrameTimestampTracker {
    public long lastTimeUs;
    public long inlierCount;
    public long frameCount;
    public int outlierCount;
    public long deltaUs;
    public final boolean[] outlierFlags;
    public long firstFrameTimeUs;
    public long deltaSumUs;

    public final boolean isStable() {
        return this.frameCount > ((long) 15) && this.outlierCount == 0;
    }

    public final void addTimestamp(long currentTime) {
        if (this.frameCount == 0) {
            this.firstFrameTimeUs = currentTime;
        } else if (this.frameCount == 1) {
            this.deltaUs = currentTime - this.firstFrameTimeUs;
            this.deltaSumUs = this.deltaUs;
            this.inlierCount = 1L;
        } else {
            long delta = currentTime - this.lastTimeUs;
            // Example: frame 17 uses slot 17 % 15 = 2. An inlier there clears a flag left by frame
            // 2, so each slot reflects only its latest frame.
            int resetIndex = (int) (this.frameCount % 15);
            // Example: a reference delta of 33,333 and a new delta of 40,000 differ by 6,667,
            // inside the bound, so the new delta counts as an inlier.
            if (Math.abs(delta - this.deltaUs) <= 1000000) {
                this.inlierCount++;
                this.deltaSumUs += delta;
                if (this.outlierFlags[resetIndex]) {
                    this.outlierFlags[resetIndex] = false;
                    this.outlierCount--;
                }
            } else if (!this.outlierFlags[resetIndex]) {
                this.outlierFlags[resetIndex] = true;
                this.outlierCount++;
            }
        }
        this.frameCount++;
        this.lastTimeUs = currentTime;
    }

    public final void reset() {
        this.frameCount = 0L;
        this.inlierCount = 0L;
        this.deltaSumUs = 0L;
        this.outlierCount = 0;
        Arrays.fill(this.outlierFlags, false);
    }

    public FrameTimestampTracker() {
        this.outlierFlags = new boolean[15];
    }
}
