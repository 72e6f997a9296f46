package catalog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Parsing of numeric ids written as text. */
public final class NumberParser {
    // Dot decimal separator whatever the device locale, so formatted values parse back.
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private NumberParser() {
    }

    /** The leading digits of the trimmed text as an int; 0 when there are none or they overflow. */
    public static int parseNumber(String text) {
        if (text == null) {
            return 0;
        }
        String t = text.trim();
        int end = 0;
        while (end < t.length() && Character.isDigit(t.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(t.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
