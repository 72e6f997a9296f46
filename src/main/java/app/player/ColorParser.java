/*
 * Converts color text in several notations into the form "#RRGGBB", returning an empty string when
 * the input matches no accepted form. The constructor keeps an unmodifiable copy of a list
 * together with its first element.
 */
package app.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ColorParser {
    public final String first;
    public final List values;
    public static final Pattern rgbPattern = Pattern.compile("(?i)rgba?\\s*\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})(?:\\s*,\\s*[^)]*)?\\)");
    public static final Pattern hexPattern = Pattern.compile("(?i)color\\s*\\(\\s*(0x[0-9a-f]{6,8}|#[0-9a-f]{6,8})\\s*\\)");

    /**
     * The list must be non-empty, since get(0) on an empty copy throws IndexOutOfBoundsException;
     * later changes to the caller's list do not reach the copy.
     */
    public ColorParser(ArrayList values) {
        List values2 = Collections.<String>unmodifiableList(new ArrayList<String>(values));
        this.values = (values2);
        this.first = (String) values2.get(0);
    }

    /**
     * Limits a value to 0..255, e.g. 300 becomes 255 and -5 becomes 0.
     */
    public static int clampByte(int value) {
        return Math.max(0, Math.min(255, value));
    }

    // Accepts rgb()/rgba(), color(...), #RGB, #RRGGBB, #AARRGGBB and decimal values; returns "" otherwise
    public static String normalizeColor(String value) {
        StringBuilder builder;
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        try {
            // Example: "rgba(300, 10, 0, 0.5)" matches, r is clamped to 255, and the result is
            // "#FF0A00"; any alpha part is dropped.
            Matcher rgbMatcher = rgbPattern.matcher(trimmed);
            if (rgbMatcher.matches()) {
                int r = clampByte(Integer.parseInt(rgbMatcher.group(1)));
                int g = clampByte(Integer.parseInt(rgbMatcher.group(2)));
                int b = clampByte(Integer.parseInt(rgbMatcher.group(3)));
                return String.format(Locale.ROOT, "#%02X%02X%02X", r, g, b);
            }
            Matcher hexMatcher = hexPattern.matcher(trimmed);
            // "color(0x80FF0000)" is unwrapped to "0x80FF0000" and then goes through the hex steps
            // below.
            if (hexMatcher.matches()) {
                trimmed = hexMatcher.group(1);
            }
            String digits;
            if (trimmed.startsWith("#")) {
                digits = trimmed.substring(1);
            } else if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
                digits = trimmed.substring(2);
            } else {
                digits = trimmed;
            }
            // Three digits double each one: "#abc" becomes "aabbcc" and then "#AABBCC".
            if (digits.matches("[0-9a-fA-F]{3}")) {
                builder = new StringBuilder();
                digits = builder.append(digits.charAt(0)).append(digits.charAt(0)).append(digits.charAt(1)).append(digits.charAt(1)).append(digits.charAt(2)).append(digits.charAt(2)).toString();
            }
            if (digits.matches("[0-9a-fA-F]{6}")) {
                return "#" + digits.toUpperCase(Locale.ROOT);
            }
            // The first two of eight digits are taken as alpha and dropped: "#80FF0000" gives
            // "#FF0000".
            if (digits.matches("[0-9a-fA-F]{8}")) {
                return "#" + digits.substring(2).toUpperCase(Locale.ROOT);
            }
            // Tested on trimmed, not digits. Digit-only strings of length 3, 6 or 8 are already
            // taken as hex above, so only other lengths reach here. Example: "4278190335" is
            // 0xFF0000FF, and masking to 24 bits gives "#0000FF".
            if (trimmed.matches("[0-9]+")) {
                long parsed = Long.parseLong(trimmed);
                // Accepts the unsigned 32-bit range; the mask keeps the low 24 bits and drops the
                // top byte.
                if (parsed >= 0L && parsed <= 4294967295L) {
                    return String.format(Locale.ROOT, "#%06X", parsed & 16777215L);
                }
            }
            return "";
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }
}
