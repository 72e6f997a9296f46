/*
 * Executor chosen by mode; VideoSinkImpl uses mode 0 until a listener is set. Every non-zero mode
 * starts one new named thread per task, with no pool or queue.
 */
package app.playback;

import java.util.concurrent.Executor;

public final class ThreadExecutor implements Executor {
    public final int threadMode;

    private final void runDirect(Runnable r) {
    }

    @Override
    public final void execute(Runnable r) {
        switch (this.threadMode) {
            case 0:
                // mode 0 discards the task
                break;
            default:
                new Thread(r, "sunshine-playback-entry").start();
                break;
        }
    }

    public ThreadExecutor(int i) {
        this.threadMode = i;
    }
}
