package loading;

/** What a loader does after a load error: retry (after delayMs) or give up. */
public final class LoadErrorResult {
    public final boolean retry;
    public final long delayMs;

    public LoadErrorResult(boolean retry, long delayMs) {
        this.retry = retry;
        this.delayMs = delayMs;
    }
}
