package state;

/**
 * A copy of a page window's selection and loading state, taken so it can be restored later.
 * hasTarget records whether a target index was set.
 */
public final class PageSnapshot {
    public final int focusedIndex;
    public final int totalCount;
    public final int markedIndex;
    public final boolean loading;
    public final boolean hasTarget;
    public final int pendingIndex;

    public PageSnapshot(int focusedIndex, int totalCount, int markedIndex, boolean loading, boolean hasTarget, int pendingIndex) {
        this.focusedIndex = focusedIndex;
        this.totalCount = totalCount;
        this.markedIndex = markedIndex;
        this.loading = loading;
        this.hasTarget = hasTarget;
        this.pendingIndex = pendingIndex;
    }
}
