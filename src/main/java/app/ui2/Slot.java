package app.ui2;

/**
 * Which window and period of the timeline a load event is about.
 */
public final class Slot {
    public final int windowIndex;
    public final Object periodUid;

    public Slot(int windowIndex, Object periodUid) {
        this.windowIndex = windowIndex;
        this.periodUid = periodUid;
    }
}
