package app.media;

import java.util.Locale;

/** A danmaku source the backend lists: its title and the address its danmaku are fetched from. */
public final class DanmakuSource {
    public String title = "";
    public String name = "";
    // How VodParser.parseItems reads an array-shaped danmaku: the positions of text, colour and
    // time (-1: none configured, the standard [time, ?, colour, ?, text] layout applies), and how
    // many leading elements to drop.
    public int fromCharCount = -1;
    public int maxCharCount = -1;
    public int timeIndex = -1;
    public int lineIndex;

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
