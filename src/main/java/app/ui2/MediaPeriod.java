package app.ui2;

import app.media.TimedItems;

/**
 * Positions passed to and returned by this interface are in microseconds, as documented on prepare
 * and selectTracks.
 */
public interface MediaPeriod extends j0_2 {

  /**
   * Begins preparation of the period.
   *
   * @param callback A {@link MediaPeriodCallback} to receive updates from the period.
   * @param positionUs The playback position in microseconds.
   */
  void prepare(MediaPeriodCallback callback, long positionUs);

  /** Throws an error that's preventing the period from becoming prepared, if there is one. */
  void maybeThrowPrepareError();

  /** Returns the {@link playback.TrackInfo} describing the period's media. */
  playback.TrackInfo getTrackGroups();

  /**
   * Performs a track selection.
   *
   * @param selections The renderer track selections.
   * @param mayRetainStreamFlags Flags indicating whether each renderer is allowed to retain its existing stream.
   * @param streams The existing sample streams, which will be updated to reflect the provided selections.
   * @param streamResetFlags Flags set for each renderer whose stream was reset.
   * @param positionUs The current playback position in microseconds.
   * @return The actual position in microseconds at which the renderer streams will start.
   */
  long selectTracks(
      TimedItems[] selections,
      boolean[] mayRetainStreamFlags,
      TrackStream[] streams,
      boolean[] streamResetFlags,
      long positionUs);

  long r(long positionUs);

  long k(long positionUs, t.f0_2 seekParameters);

  long g();

  /**
   * Takes the current playback position in microseconds, like the other position arguments here.
   */
  void reevaluateBuffer(long positionUs);

}
