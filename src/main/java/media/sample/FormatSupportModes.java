/*
 * Three distinct shared instances of a stateless SupportMode, told apart only by identity.
 */
package media.sample;

import audio.frame.SupportMode;

public final class FormatSupportModes implements SupportMode {
    public static final FormatSupportModes DEFAULT = new FormatSupportModes();
    public static final FormatSupportModes AUDIO_ONLY = new FormatSupportModes();
    public static final FormatSupportModes FALLBACK = new FormatSupportModes();
}
