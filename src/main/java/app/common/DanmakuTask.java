package app.common;

import java.util.concurrent.Future;

/** A running danmaku load; cancel stops it when the player page closes. */
public final class DanmakuTask {
    public Future future;

    public final void cancel() {
        Future running = future;
        if (running != null) {
            running.cancel(true);
        }
    }
}
