package app.player;

/** One danmaku fetch to make: the configured source and one of its candidate URLs. */
public final class SourceRequest {
    public final app.media.DanmakuSource source;
    public final String url;

    public SourceRequest(app.media.DanmakuSource source, String url) {
        this.source = source;
        this.url = url;
    }
}
