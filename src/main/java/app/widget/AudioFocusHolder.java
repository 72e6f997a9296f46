package app.widget;

import android.media.AudioManager;

/**
 * Holds the listener that audio focus changes are handed to, so a change can be posted to the
 * main thread and delivered there.
 */
public final class AudioFocusHolder {
    public final AudioManager.OnAudioFocusChangeListener listener;

    public AudioFocusHolder(AudioManager.OnAudioFocusChangeListener listener) {
        this.listener = listener;
    }
}
