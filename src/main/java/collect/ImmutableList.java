package collect;

/**
 * The immutable list that the builder and the factories make: the first size elements of array.
 */
public final class ImmutableList extends ListBuilders {
    public static final ImmutableList EMPTY = new ImmutableList(new Object[0], 0);

    public final Object[] array;
    public final int size;

    ImmutableList(Object[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        return array[index];
    }

    @Override
    public int size() {
        return size;
    }
}
