package content;

import java.util.List;

/**
 * A parsed page module. Its items are what the page shows; body is the same list under the name
 * the boot parser checks before keeping the module.
 */
public final class ParsedEntry {
    public final List items;
    public final List body;

    public ParsedEntry(List items) {
        this.items = items;
        this.body = items;
    }
}
