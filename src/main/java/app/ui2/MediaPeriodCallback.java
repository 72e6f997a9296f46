package app.ui2;

/** Media periods call methods on this interface. */
public interface MediaPeriodCallback extends SequenceableCallback {

  /** Called when preparation is complete. */
  void onPrepared(MediaPeriod mediaPeriod);
}
