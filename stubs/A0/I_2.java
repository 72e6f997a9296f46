package A0;

import java.util.AbstractList;
import java.util.Collection;

/**
 * Stand-in for the media engine's immutable list type. Lists are built by the static factories
 * and never change afterwards.
 */
public abstract class I_2 extends AbstractList {
    /** The engine's shared empty list iterator; the player only passes it on. */
    public static G_2 h;

    /** The engine's read-only iterator, from index on. */
    @Override
    public G_2 listIterator(int index) {
        return new G_2(this, index);
    }

    /** A list of the one element. */
    public static Z_2 m(Object element) {
        return new Z_2(new Object[] {element});
    }

    /** The same list when it is already immutable, else an immutable copy. */
    public static I_2 i(Collection items) {
        if (items instanceof I_2) {
            return (I_2) items;
        }
        return items.isEmpty() ? Z_2.k : new Z_2(items.toArray());
    }
}
