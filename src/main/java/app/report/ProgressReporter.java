package app.report;

import android.os.Handler;

/** Reports playback progress at a fixed interval until stopped. */
public final class ProgressReporter implements Runnable {
    public final Handler handler;
    public final Runnable report;
    public final long intervalMs;
    public boolean running;

    public ProgressReporter(Handler handler, Runnable report, long intervalMs) {
        this.handler = handler;
        this.report = report;
        this.intervalMs = intervalMs;
    }

    @Override
    public final void run() {
        if (!running) {
            return;
        }
        report.run();
        handler.postDelayed(this, intervalMs);
    }

    public final void start() {
        running = true;
        handler.removeCallbacks(this);
        handler.postDelayed(this, intervalMs);
    }

    public final void stop() {
        running = false;
        handler.removeCallbacks(this);
    }
}
