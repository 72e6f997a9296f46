package app.ui2;

/** What a loader that loads in steps reports to: the base of MediaPeriodCallback. */
public interface SequenceableCallback {
}
