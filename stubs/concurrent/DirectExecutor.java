package concurrent;

import java.util.concurrent.Executor;

/**
 * Stand-in for the shared executor that runs each task at once on the calling thread.
 */
public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
