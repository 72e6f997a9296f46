package A0;

/**
 * Stand-in for the media engine's array-backed immutable list; k is the empty one.
 */
public final class Z_2 extends I_2 {
    public static final Z_2 k = new Z_2(new Object[0]);
    public final Object[] elements;

    public Z_2(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= this.elements.length) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + this.elements.length);
        }
        return this.elements[index];
    }

    @Override
    public int size() {
        return this.elements.length;
    }
}
