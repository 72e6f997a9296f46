package support;

import java.util.concurrent.CountDownLatch;

/**
 * Three roles. LoadLock(int): a one-time latch for a load that others wait on; await returns once
 * the load is released and rethrows its failure. LoadLock(boolean, Object): a finished result,
 * done or not, with its value. LoadLock(): the renderer selection, where acquire records the
 * selected index in value.
 */
public final class LoadLock {
    public final int kind;
    public final boolean done;
    public Object value;
    private final CountDownLatch finished;
    private RuntimeException failure;

    public LoadLock(int kind) {
        this.kind = kind;
        this.done = false;
        this.finished = new CountDownLatch(1);
    }

    public LoadLock(boolean done, Object value) {
        this.kind = 1;
        this.done = done;
        this.value = value;
        this.finished = new CountDownLatch(0);
    }

    public LoadLock() {
        this.kind = 2;
        this.done = false;
        this.finished = new CountDownLatch(0);
    }

    public void await() {
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the load", e);
        }
        synchronized (this) {
            if (failure != null) {
                throw failure;
            }
        }
    }

    public void release() {
        finished.countDown();
    }

    public void fail(RuntimeException error) {
        synchronized (this) {
            failure = error;
        }
        finished.countDown();
    }

    public synchronized void acquire(int index) {
        value = index;
    }
}
