package content;

import java.util.List;

/**
 * A parsed page module. Its items are what the page shows; body is the same list under the name
 * the boot parser checks before keeping the module.
 */
public final class ParsedEntry {
    public final List items;
    public final List body;
    // The home page's module row (HomeSectionTask knew this class as ModuleInfo): its title,
    // layout, id, refresh key and flags.
    public String title = "";
    public int layoutType;
    public int moduleId;
    public String refreshKey = "";
    public boolean refreshable;
    public boolean hidden;

    public ParsedEntry(List items) {
        this.items = items;
        this.body = items;
    }
}
