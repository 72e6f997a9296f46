package app.catalog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A header rule of the boot config: the URL parts it applies to and the headers it adds. */
public final class FilterRules {
    public final List patterns;
    public final Map aliases;

    public FilterRules(List patterns, Map aliases) {
        this.patterns = patterns;
        this.aliases = aliases;
    }

    /** True when the URL contains one of the patterns, ignoring case. */
    public boolean matches(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        for (Object pattern : patterns) {
            String part = ((String) pattern).trim().toLowerCase(Locale.ROOT);
            if (!part.isEmpty() && lower.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
