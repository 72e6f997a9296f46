package playback;

import media.sample.AudioOffloadBuilder;

/**
 * Stand-in for the media engine's record of how the platform supports offloaded audio playback.
 */
public final class AudioOffloadInfo {
    public final boolean isFormatSupported;
    public final boolean isGaplessSupported;
    public final boolean isSpeedChangeSupported;

    public AudioOffloadInfo(AudioOffloadBuilder builder) {
        this.isFormatSupported = builder.primaryFormatSupported;
        this.isGaplessSupported = builder.isGaplessSupported;
        this.isSpeedChangeSupported = builder.secondarySpatial;
    }
}
