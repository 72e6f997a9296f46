/*
 * Immutable list of items with a total count. A null list becomes an empty list and a negative
 * total becomes 0.
 */
package app.player;

import java.util.Collections;
import java.util.List;

public final class ItemList {
    public final List items;
    public final int total;

    public ItemList(List paramList, int paramInt) {
        this.items = (paramList == null) ? Collections.emptyList() : paramList;
        this.total = Math.max(0, paramInt);
    }

    public static ItemList empty() {
        return new ItemList(Collections.emptyList(), 0);
    }
}
