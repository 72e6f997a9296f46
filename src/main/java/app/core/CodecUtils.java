package app.core;

import java.util.Locale;

/**
 * MIME type helpers.
 */
public final class CodecUtils {
    private CodecUtils() {
    }

    /**
     * Lower-cases a MIME type and maps uncommon spellings of some audio types to the usual one.
     * null stays null.
     */
    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String lower = mimeType.toLowerCase(Locale.ROOT);
        switch (lower) {
            case "audio/x-flac":
                return "audio/flac";
            case "audio/mp3":
                return "audio/mpeg";
            case "audio/x-wav":
                return "audio/wav";
            default:
                return lower;
        }
    }

    public static String normalizeMime(String mimeType) {
        return normalizeMimeType(mimeType);
    }

    public static String normalize(String mimeType) {
        return normalizeMimeType(mimeType);
    }
}
