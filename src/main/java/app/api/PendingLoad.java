package app.api;

import java.util.concurrent.CountDownLatch;

/** A load in flight that other callers of the same cache key wait on. */
public final class PendingLoad {
    private final CountDownLatch done = new CountDownLatch(1);
    private Object value;
    private RuntimeException failure;

    public void complete(Object value) {
        this.value = value;
        done.countDown();
    }

    public void completeExceptionally(RuntimeException failure) {
        this.failure = failure;
        done.countDown();
    }

    public Object await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (failure != null) {
            throw failure;
        }
        return value;
    }
}
