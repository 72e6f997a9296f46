package app.ui2;

/** Identifies a specific period. */
public final class PeriodId {
  /** The unique id of the period. */
  public final Object periodUid;
  
  /** If the period is in an ad group, the index of the ad group in the period. Else -1. */
  public final int adGroupIndex;
  
  /**
   * If the period is in an ad group, the index of the ad in its ad group. Else -1.
   */
  public final int adIndexInAdGroup;
  
  /**
   * The sequence number of the window this period is part of, or -1 if it is not known.
   */
  public final long windowSequenceNumber;
  
  /**
   * The index of the next ad group, or -1.
   */
  public final int nextAdGroupIndex;
  
  /**
   * Creates an identifier with an unknown window sequence number.
   *
   * @param periodUid The unique id of the period.
   */
  public PeriodId(Object periodUid) {
    // Window sequence number -1 means unknown. The ad indices and nextAdGroupIndex also become -1.
    this(/* windowSequenceNumber= */ -1L, periodUid);
  }
  
  /**
   * Creates an instance with the given period id and window sequence number.
   *
   * @param periodUid The id of the period.
   * @param windowSequenceNumber The sequence number of the window this period is part of.
   * @param nextAdGroupIndex The index of the next ad group.
   */
  public PeriodId(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
    // Both ad indices are -1, so isAd returns false for ids built here.
    this(
        periodUid,
        /* adGroupIndex= */ -1,
        /* adIndexInAdGroup= */ -1,
        windowSequenceNumber,
        nextAdGroupIndex);
  }
  
  /**
   * Creates an instance with the given period id, ad indices and window sequence number.
   *
   * @param periodUid The id of the period.
   * @param adGroupIndex The index of the ad group in the period.
   * @param adIndexInAdGroup The index of the ad in its ad group.
   * @param windowSequenceNumber The sequence number of the window this period is part of.
   * @param nextAdGroupIndex The index of the next ad group.
   */
  public PeriodId(
      Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber, int nextAdGroupIndex) {
    this.periodUid = periodUid;
    this.adGroupIndex = adGroupIndex;
    this.adIndexInAdGroup = adIndexInAdGroup;
    this.windowSequenceNumber = windowSequenceNumber;
    this.nextAdGroupIndex = nextAdGroupIndex;
  }

  /**
   * The leading long parameter distinguishes this from the other constructors. All three indices
   * are set to -1.
   */
  public PeriodId(long windowSequenceNumber, Object periodUid) {
    this(periodUid, -1, -1, windowSequenceNumber, -1);
  }

  /** Returns a copy of this period id with the specified {@code periodUid}. */
  public PeriodId withPeriodUid(Object periodUid) {
    // Returns this when the uid already matches, so no new instance is made. The current periodUid
    // must be non-null, or equals throws NullPointerException.
    return this.periodUid.equals(periodUid)
        ? this
        : new PeriodId(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
  }

  /** Returns whether this period identifier specifies an ad. */
  public boolean isAd() {
    // Only adGroupIndex decides; adIndexInAdGroup is not consulted.
    return adGroupIndex != -1;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PeriodId)) {
      return false;
    }

    PeriodId periodId = (PeriodId) obj;
    // All five fields must match; an equal periodUid alone is not enough.
    return periodUid.equals(periodId.periodUid)
        && adGroupIndex == periodId.adGroupIndex
        && adIndexInAdGroup == periodId.adIndexInAdGroup
        && windowSequenceNumber == periodId.windowSequenceNumber
        && nextAdGroupIndex == periodId.nextAdGroupIndex;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares.
    int result = 17;
    result = 31 * result + periodUid.hashCode();
    result = 31 * result + adGroupIndex;
    result = 31 * result + adIndexInAdGroup;
    // The cast keeps only the low 32 bits, so ids that differ only in the high bits hash alike but
    // remain unequal.
    result = 31 * result + (int) windowSequenceNumber;
    result = 31 * result + nextAdGroupIndex;
    return result;
  }

}
