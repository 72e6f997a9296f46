package audiosink;

import android.os.Handler;

import app.danmaku.DataHolder;

/**
 * Stand-in for the media engine's bridge that posts sink events to the holder's ListenerHolder on
 * the holder's handler (DataHolder kind 16: first = handler, third = listener).
 */
public final class ListenerBridge {
    public final DataHolder holder;

    public ListenerBridge(DataHolder holder) {
        this.holder = holder;
    }

    public void post(int event) {
        ((Handler) holder.first).post(() -> ((ListenerHolder) holder.third).onEvent(event));
    }
}
