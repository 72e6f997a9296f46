/*
 * ThreadFactory that gives every thread it creates the name threadName; mode 0 marks each thread
 * as a daemon so it cannot keep the JVM alive, and any other mode keeps the daemon flag inherited
 * from the creating thread.
 */
package app.player;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public final int mode;
    public final String threadName;

    public DaemonThreadFactory(String threadName, int mode) {
        this.mode = mode;
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0:
                Thread th = new Thread(runnable, this.threadName);
                th.setDaemon(true);
                return th;
            default:
                return new Thread(runnable, this.threadName);
        }
    }
}
