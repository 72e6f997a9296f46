/*
 * Builds an AudioOffloadInfo from three support flags once they are consistent.
 */
package media.sample;

import playback.AudioOffloadInfo;

public final class AudioOffloadBuilder {
    public boolean primaryFormatSupported;
    public boolean secondarySpatial;
    public boolean isGaplessSupported;

    public AudioOffloadInfo build() {
        // Either secondary flag needs primaryFormatSupported. For example, primary false with
        // gapless true throws, while all three false builds.
        if (!this.primaryFormatSupported && (this.secondarySpatial || this.isGaplessSupported)) {
            throw new IllegalStateException("Secondary offload attribute fields are true but primary isFormatSupported is false");
        }
        return new AudioOffloadInfo(this);
    }
}
