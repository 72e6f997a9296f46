package audiosink;

import android.media.AudioDeviceInfo;

/** Stand-in for the media engine's audio sink callback told of an audio track's new route. */
public interface RoutingCallback {
    void onRoutedDevice(AudioDeviceInfo device);
}
