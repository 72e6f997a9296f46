/*
 * Immutable playback defaults: a speed and a picture scale for each axis, fixed at construction;
 * DEFAULT sets all three to 1.0.
 */
package prefs;

/** Playback defaults: speed and picture scale. */
public final class PlayerPreset {
    public static final PlayerPreset DEFAULT = new PlayerPreset(1.0F, 1.0F, 1.0F);
    public final float speed;
    public final float scaleX;
    public final float scaleY;

    public PlayerPreset(float speed, float scaleX, float scaleY) {
        this.speed = speed;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
