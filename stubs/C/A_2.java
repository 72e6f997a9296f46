package C;

/** Stand-in for the media engine's event listener records, picked by kind (4: bandwidth samples for a player callback). */
public final class A_2 {
    public final int kind;
    public final Object target;

    public A_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
