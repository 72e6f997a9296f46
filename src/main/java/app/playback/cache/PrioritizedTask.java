/*
 * Wraps a Runnable for priority ordering: lower priority values sort first. Equal priorities keep
 * creation order through a sequence drawn from a shared counter in PlaybackCacheSession. The
 * wrapped task is skipped once its owning session is closed, and a null task is ignored.
 */
package app.playback.cache;

public final class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {

    public final PlaybackCacheSession owner;
    public final long sequence;
    public final long priority;
    public final Runnable task;

    public PrioritizedTask(PlaybackCacheSession owner, long priority, Runnable task) {
        this.owner = owner;
        this.sequence = PlaybackCacheSession.NEXT_SEGMENT_ID.incrementAndGet();
        this.priority = priority;
        this.task = task;
    }

    @Override
    public int compareTo(PrioritizedTask other) {
        if (other == null) {
            return -1;
        }
        int priorityCompare = Long.compare(this.priority, other.priority);
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        return Long.compare(this.sequence, other.sequence);
    }

    @Override
    public void run() {
        if (this.owner.closed) {
            return;
        }
        Runnable activeTask = this.task;
        if (activeTask != null) {
            activeTask.run();
        }
    }
}
