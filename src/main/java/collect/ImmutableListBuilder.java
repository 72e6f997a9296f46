/*
 * Elements go into contents, which doubles whenever it is full, and build copies only the filled
 * part into an ImmutableList, so later adds to the builder never change a list it already built.
 */
package collect;

import java.util.Arrays;
import java.util.Collection;

/**
 * Collects elements in order and builds an ImmutableList of them.
 */
public final class ImmutableListBuilder {
    public Object[] contents;
    public int size;

    public ImmutableListBuilder(int expectedSize) {
        // At least one slot, so that doubling from size in add never stays at zero.
        this.contents = new Object[Math.max(expectedSize, 1)];
    }

    public ImmutableListBuilder add(Object element) {
        if (size == contents.length) {
            contents = Arrays.copyOf(contents, size * 2);
        }
        contents[size++] = element;
        return this;
    }

    public ImmutableListBuilder addAll(Collection elements) {
        for (Object element : elements) {
            add(element);
        }
        return this;
    }

    public ImmutableList build() {
        return size == 0 ? ImmutableList.EMPTY : new ImmutableList(Arrays.copyOf(contents, size), size);
    }
}
