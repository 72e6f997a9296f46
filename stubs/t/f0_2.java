package t;

/** Stand-in for the media engine's seek parameters: how far a seek may move to a sync point before (a) and after (b). */
public final class f0_2 {
    public final long a;
    public final long b;

    public f0_2(long toleranceBeforeUs, long toleranceAfterUs) {
        this.a = toleranceBeforeUs;
        this.b = toleranceAfterUs;
    }
}
