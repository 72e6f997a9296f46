package C;

/** Stand-in for the media engine's small tasks, picked by kind (12: release an analytics collector's listeners). */
public final class i_2 implements Runnable {
    public final int kind;
    public final Object target;

    public i_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void run() {
        switch (kind) {
            case 12:
                ((u.e_2) target).l.d();
                break;
            default:
                break;
        }
    }
}
