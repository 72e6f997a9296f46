package v;

import app.playback.EventDispatcher;

/**
 * Stands in for the media engine's MediaCodecAudioRenderer: a plain stand-in that only keeps the
 * dispatcher its audio sink errors are reported through.
 */
public final class AudioRenderer {
    public EventDispatcher eventDispatcher;

    public AudioRenderer(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }
}
