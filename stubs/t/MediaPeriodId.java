package t;

/** Stand-in for the media engine's media period id: a is the period's uid. */
public final class MediaPeriodId {
    public final Object a;

    public MediaPeriodId(Object uid) {
        this.a = uid;
    }
}
