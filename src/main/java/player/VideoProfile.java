/*
 * Immutable value holding a video width, height, bitrate and enabled flag, compared and hashed by
 * all four fields.
 */
package player;

import java.util.Objects;

public final class VideoProfile {
    public final boolean enabled;
    public final int width;
    public final int height;
    public final int bitrate;

    public VideoProfile(int width, int height, int bitrate, boolean enabled) {
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoProfile)) {
            return false;
        }
        VideoProfile profile = (VideoProfile) other;
        return enabled == profile.enabled && width == profile.width && height == profile.height && bitrate == profile.bitrate;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal profiles get equal hash codes
        // in hash-based collections.
        return Objects.hash(enabled, width, height, bitrate);
    }
}
