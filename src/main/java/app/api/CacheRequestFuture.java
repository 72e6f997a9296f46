/*
 * One-shot result slot shared between threads. Waiters block in await until complete or
 * completeExceptionally sets done under this object's monitor and wakes every waiter, after which
 * a stored error is rethrown instead of returning the value.
 */
package app.api;

/** 缓存请求的等待句柄 */
public final class CacheRequestFuture {
    public boolean done;
    public Object value;
    public RuntimeException error;

    public final synchronized Object await() {
        // Looping on done, rather than waiting once, keeps a spurious wakeup from returning before
        // a result exists.
        while (!this.done) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored before wrapping, so callers further up can still
                // see it.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("等待缓存请求被中断", e);
            }
        }
        RuntimeException recentException = this.error;
        if (recentException != null) {
            throw recentException;
        }
        return value;
    }

    public final synchronized void complete(Object value) {
        this.value = value;
        this.done = true;
        notifyAll();
    }

    public final synchronized void completeExceptionally(RuntimeException error) {
        this.error = error;
        this.done = true;
        notifyAll();
    }
}
