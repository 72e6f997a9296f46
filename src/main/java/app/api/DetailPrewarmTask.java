package app.api;

/**
 * Loads a focused card's detail ahead of the click, so the detail page opens from ApiClient's
 * cache. Kind 0 is the only role: the poster-card prewarm.
 */
public final class DetailPrewarmTask implements Runnable {
    public final ApiClient service;
    public final String videoId;
    public final boolean fetched;
    public final int kind;

    public DetailPrewarmTask(ApiClient service, String videoId, boolean fetched, int kind) {
        this.service = service;
        this.videoId = videoId;
        this.fetched = fetched;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // The same call and flag the detail load makes, so its cached answer is the one reused.
            service.fetchVideoDetail(videoId, fetched, false);
        } catch (RuntimeException ignored) {
            // A prewarm is only a head start; the real load reports its own errors.
        }
    }
}
