package app.ui2;

/** The window and period that a media load event is about, passed on to each event listener. */
public final class FocusListener {
    public final int windowIndex;
    public final PeriodId periodId;

    public FocusListener(int windowIndex, PeriodId periodId) {
        this.windowIndex = windowIndex;
        this.periodId = periodId;
    }
}
