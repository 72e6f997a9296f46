package app.media;

import java.util.Locale;

/** A danmaku source the backend lists: its title and the address its danmaku are fetched from. */
public final class DanmakuSource {
    public String title = "";
    public String name = "";

    /** A source is kept when it names an address. */
    public final boolean isValid() {
        return name != null && !name.trim().isEmpty();
    }

    /** Only http and https addresses can be requested. */
    public final boolean isUsable() {
        if (!isValid()) {
            return false;
        }
        String address = name.trim().toLowerCase(Locale.ROOT);
        return address.startsWith("http://") || address.startsWith("https://");
    }
}
