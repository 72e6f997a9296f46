package app.util;

/**
 * Runs posted work one item at a time on its worker thread. count is how many posted items have
 * not run yet; value is the last value the owner recorded on the queue.
 */
public final class SerialQueue {
    public final Object worker;
    public int count;
    public Object value;

    public SerialQueue(WorkerThread worker) {
        this.worker = worker;
    }

    public final void post(Runnable action) {
        ((WorkerThread) this.worker).handler.post(action);
    }

    public final void setValue(Object value) {
        this.value = value;
    }
}
