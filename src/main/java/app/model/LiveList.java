package app.model;

import java.util.List;

/** The live page's channel groups (LiveChannel2), in display order. */
public final class LiveList {
    // The live view reads the list as groups and the selection table as items: one list.
    public final List groups;
    public final List items;

    public LiveList(List groups) {
        this.groups = this.items = groups;
    }
}
