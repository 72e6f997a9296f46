package player;

import java.util.Objects;

/**
 * Playback-speed capability of a player backend.
 */
public final class PlaybackSpeedRange {
    /**
     * Fixed 1x speed, with neither fast seeking nor pitch preservation.
     */
    public static final PlaybackSpeedRange DEFAULT = new PlaybackSpeedRange(false, false, 1f, 1f);

    public final boolean fastSeekable;
    public final boolean pitchPreserved;
    public final float minSpeed;
    public final float maxSpeed;
    // A backend with a real speed range (the Exo one) also selects text tracks; the fixed-speed
    // backends offer neither, so the player menu shows its subtitle entry only when this is set.
    public final boolean supported;

    /**
     * Rejects non-finite bounds, a minimum of 0 or below, and max < min; equal bounds mean one
     * fixed speed.
     */
    public PlaybackSpeedRange(
            boolean fastSeekable, boolean pitchPreserved, float minSpeed, float maxSpeed) {
        if (!Float.isFinite(minSpeed) || !Float.isFinite(maxSpeed)
                || minSpeed <= 0f || maxSpeed < minSpeed) {
            throw new IllegalArgumentException("Invalid playback speed range");
        }
        this.fastSeekable = fastSeekable;
        this.pitchPreserved = pitchPreserved;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.supported = maxSpeed > minSpeed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlaybackSpeedRange)) return false;
        PlaybackSpeedRange range = (PlaybackSpeedRange) other;
        // Float.compare keeps equals() consistent with the boxed values hashed in hashCode().
        return fastSeekable == range.fastSeekable
                && pitchPreserved == range.pitchPreserved
                && Float.compare(minSpeed, range.minSpeed) == 0
                && Float.compare(maxSpeed, range.maxSpeed) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fastSeekable, pitchPreserved, minSpeed, maxSpeed);
    }
}
