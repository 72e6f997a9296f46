package task;

import java.io.IOException;

/**
 * A load whose errors go to its reporter and whose completion calls finish (ProtoFieldHandler's
 * loader-callback role).
 */
public final class LoadTask {
    /** Receives the load's errors. */
    public interface Reporter {
        void report(IOException error);
    }

    public final Reporter reporter;
    public boolean finished;

    public LoadTask(Reporter reporter) {
        this.reporter = reporter;
    }

    public void finish() {
        finished = true;
    }
}
