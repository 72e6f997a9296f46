package audiosink;

import android.media.AudioRouting;

import app.danmaku.DataHolder;

/**
 * Stand-in for the media engine's routing listener: hands an audio track's routed device to the
 * holder's RoutingCallback (DataHolder kind 15: first = track, second = callback).
 */
public final class RoutingObserver implements AudioRouting.OnRoutingChangedListener {
    public final DataHolder holder;

    public RoutingObserver(DataHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onRoutingChanged(AudioRouting router) {
        if (holder.second != null) {
            ((RoutingCallback) holder.second).onRoutedDevice(router.getRoutedDevice());
        }
    }
}
