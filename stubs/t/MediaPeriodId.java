package t;

/** Stand-in for the media engine's media period id: a is the period's uid. */
public final class MediaPeriodId {
    /** The uid of the placeholder period an empty timeline plays. */
    public static final Object EMPTY_TIMELINE_UID = new Object();

    public final Object a;

    public MediaPeriodId(Object uid) {
        this.a = uid;
    }
}
