/*
 * Forwards one listener call for the VideoSinkImpl stored as a CachedBitmap's value: mode 0 calls
 * onInput and any other mode calls onStarted. The sink and its listener are read when the task
 * runs, not when it is created.
 */
package app.playback;

import app.ui.CachedBitmap;

public final class SinkRunnable implements Runnable {
    public final int mode;
    public final CachedBitmap owner;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((VideoSinkImpl) this.owner.value).sinkListener.onInput();
                return;
            default:
                ((VideoSinkImpl) this.owner.value).sinkListener.onStarted();
                return;
        }
    }

    public SinkRunnable(CachedBitmap cachedBitmap, int i) {
        this.mode = i;
        this.owner = cachedBitmap;
    }
}
