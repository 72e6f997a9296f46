package n;

/**
 * Stand-in for the media engine's condition variable: c waits for it to be opened, at most the
 * given milliseconds, and says whether it was.
 */
public final class g_2 {
    public final Object clock;
    public boolean opened;

    public g_2(Object clock) {
        this.clock = clock;
    }

    public synchronized void open() {
        opened = true;
        notifyAll();
    }

    public synchronized boolean c(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long left = timeoutMs;
        while (!opened && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return opened;
            }
            left = end - System.currentTimeMillis();
        }
        return opened;
    }
}
