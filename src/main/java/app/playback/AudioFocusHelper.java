/*
 * Static wrappers that create an AudioFocusRequest.Builder for a given focus gain, turn off its
 * pause-when-ducked flag, and turn off the default focus highlight on a TextChip.
 */
package app.playback;

import android.media.AudioFocusRequest;

import app.image.TextChip;

public abstract class AudioFocusHelper {
    public static AudioFocusRequest.Builder newFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static AudioFocusRequest.Builder disableWillPauseWhenDucked(AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(false);
    }

    public static void disableFocusHighlight(TextChip root) {
        root.setDefaultFocusHighlightEnabled(false);
    }
}
