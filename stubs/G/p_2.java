package G;

/** Stand-in for the media engine's suppliers, picked by kind (1 load control, 2 bandwidth meter, 3 track selector). */
public final class p_2 implements java.util.function.Supplier {
    public final int kind;
    public final Object value;

    public p_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
