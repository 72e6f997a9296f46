package collect;

import java.util.AbstractList;
import java.util.Collection;

/**
 * An immutable list, and the factories that make one. A list that is already immutable is handed
 * back as it is rather than copied.
 */
public abstract class ListBuilders extends AbstractList {
    // An iterator over no elements, shared because it holds no state that can change.
    public static final SeekPointInfo EMPTY_ITERATOR = new SeekPointInfo(ImmutableList.EMPTY, 0);

    ListBuilders() {
    }

    public static ImmutableListBuilder builder() {
        return new ImmutableListBuilder(4);
    }

    public static ListBuilders copyOf(Object[] elements) {
        return elements.length == 0 ? ImmutableList.EMPTY : new ImmutableList(elements.clone(), elements.length);
    }

    public static ListBuilders copyOf(Collection elements) {
        if (elements instanceof ListBuilders) {
            return (ListBuilders) elements;
        }
        return copyOf(elements.toArray());
    }

    public static ListBuilders recycle(ListBuilders list) {
        return list;
    }
}
