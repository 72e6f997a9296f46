package app.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread with a handler on its looper, so work posted to it runs in order off
 * the UI thread.
 */
public final class WorkerThread {
    public final HandlerThread thread;
    public final Handler handler;

    public WorkerThread(String name) {
        this.thread = new HandlerThread(name);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }
}
