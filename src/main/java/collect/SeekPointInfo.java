/*
 * Walks a list from a start index, asking the list for size and get on every call, so it sees the
 * list as it is at that moment.
 */
package collect;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** An iterator over a list, starting at the given index. */
public final class SeekPointInfo implements Iterator {
    public final List list;
    public int index;

    public SeekPointInfo(List list, int index) {
        this.list = list;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        // Stepping past the last index throws rather than returning null.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }
}
