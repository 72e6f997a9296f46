/*
 * Tracks holders of the playback cache by id and decides when a cleanup may start. A cleanup is
 * scheduled only after close is requested and every acquired id has been released. While a cleanup
 * or reset runs, acquire throws. A true result from close, release or finishCleanup means a
 * cleanup was just scheduled. The caller then runs beginCleanup and, once the work is done,
 * finishCleanup.
 */
package app.playback.cache;

import java.util.HashSet;

public final class PlaybackCacheLease {

    public final HashSet<Long> acquiredIds = new HashSet<>();
    public long nextId = 1L;
    public boolean closeRequested;
    public boolean cleanupScheduled;
    public boolean cleanupRunning;

    /**
     * Ids start at 1 and only grow, so a released id is not handed out again.
     */
    public synchronized long acquire() {
        if (cleanupRunning) {
            throw new IllegalStateException("Cannot acquire playback cache while cleanup is running");
        }
        long uid = this.nextId;
        this.nextId = uid + 1L;
        this.acquiredIds.add(uid);
        return uid;
    }

    public synchronized int activeCount() {
        return this.acquiredIds.size();
    }

    public synchronized boolean beginCleanup() {
        // The scheduled flag is consumed even when holders remain; cleanup then waits until a
        // later release schedules it again, because closeRequested stays set.
        if (!this.cleanupScheduled || this.cleanupRunning) {
            return false;
        }
        this.cleanupScheduled = false;
        if (!this.acquiredIds.isEmpty()) {
            return false;
        }
        // closeRequested is cleared, so finishCleanup reschedules only if close is called again
        // during the run.
        this.closeRequested = false;
        this.cleanupRunning = true;
        return true;
    }

    public synchronized boolean finishCleanup() {
        if (!this.cleanupRunning) {
            return false;
        }
        this.cleanupRunning = false;
        return tryScheduleCleanup();
    }

    /**
     * Refused while an id is held or a cleanup runs, so a reset never deletes files in use. While
     * the reset runs, acquire throws as it does during cleanup.
     */
    public synchronized boolean beginReset() {
        if (this.cleanupRunning || !this.acquiredIds.isEmpty()) {
            return false;
        }
        this.cleanupScheduled = false;
        this.closeRequested = false;
        this.cleanupRunning = true;
        return true;
    }

    /**
     * True when a close was requested while the reset ran, so the caller starts another cleanup.
     */
    public synchronized boolean endReset() {
        return finishCleanup();
    }

    public synchronized boolean release(long uid) {
        // An unknown or already released id returns false and changes nothing.
        if (!this.acquiredIds.remove(Long.valueOf(uid))) {
            return false;
        }
        return tryScheduleCleanup();
    }

    public synchronized boolean close() {
        this.closeRequested = true;
        return tryScheduleCleanup();
    }

    /**
     * Every caller shown is synchronized, and this method relies on that lock. It returns true
     * only for the call that moves the lease into the scheduled state.
     */
    public boolean tryScheduleCleanup() {
        if (!this.closeRequested) {
            return false;
        }
        if (!this.acquiredIds.isEmpty()) {
            return false;
        }
        if (this.cleanupScheduled || this.cleanupRunning) {
            return false;
        }
        this.cleanupScheduled = true;
        return true;
    }
}
