package state;

/**
 * A copy of a page window's selection and loading state, taken so it can be restored later.
 * offsetOne records whether the window stood at offset 1.
 */
public final class PageSnapshot {
    public final int focusedIndex;
    public final int totalCount;
    public final int markedIndex;
    public final boolean loading;
    public final boolean offsetOne;
    public final int pendingIndex;

    public PageSnapshot(int focusedIndex, int totalCount, int markedIndex, boolean loading, boolean offsetOne, int pendingIndex) {
        this.focusedIndex = focusedIndex;
        this.totalCount = totalCount;
        this.markedIndex = markedIndex;
        this.loading = loading;
        this.offsetOne = offsetOne;
        this.pendingIndex = pendingIndex;
    }
}
