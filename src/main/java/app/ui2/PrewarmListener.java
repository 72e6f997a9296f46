package app.ui2;

/** Hears media load events: a load's progress (by kind) and the data a load produced. */
public interface PrewarmListener {
    void onLoadEvent(int windowIndex, PeriodId periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int kind);

    void onMediaData(int windowIndex, PeriodId periodId, MediaLoadData mediaLoadData);
}
