package G;

/** Stand-in for the media engine's shuffle order: the stand-in plays in order, it only counts entries. */
public final class k0 {
    public final int length;

    public k0(int length) {
        this.length = length;
    }

    /** This order with count entries added. */
    public k0 a(int count) {
        return new k0(length + count);
    }

    public k0 cloneAndRemove(int count) {
        return new k0(Math.max(0, length - count));
    }
}
