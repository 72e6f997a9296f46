package A0;

import java.util.List;
import java.util.ListIterator;

/** Stand-in for the media engine's read-only list iterator. */
public final class G_2 implements ListIterator {
    public final List list;
    public int position;

    /**
     * This stub takes any position unchecked, whereas the library's list iterator rejects one
     * outside 0..size with IndexOutOfBoundsException.
     */
    public G_2(List list, int position) {
        this.list = list;
        this.position = position;
    }

    public boolean hasNext() {
        return position < list.size();
    }

    public Object next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return list.get(position++);
    }

    public boolean hasPrevious() {
        return position > 0;
    }

    public Object previous() {
        if (!hasPrevious()) {
            throw new java.util.NoSuchElementException();
        }
        return list.get(--position);
    }

    public int nextIndex() {
        return position;
    }

    public int previousIndex() {
        return position - 1;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
