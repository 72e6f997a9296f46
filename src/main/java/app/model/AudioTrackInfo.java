package app.model;

/**
 * One watch-history entry: the title it belongs to, the card note ("第N集 继续播放 P%"), the
 * progress percent, and the saved playback state (episode index, position and duration in
 * seconds, source tag) that the player restores from it.
 */
public final class AudioTrackInfo {
    // The history page, the profile cards, the detail loader and the player read the title under
    // these four names.
    public final SearchItem item;
    public final SearchItem track;
    public final SearchItem media;
    public final SearchItem id;
    public final String note;
    public final int position;
    public final int minRetries;
    public final long timeoutMs;
    public final long lifetimeMs;
    public final String tag;

    public AudioTrackInfo(SearchItem item, String note, int position, int minRetries, long timeoutMs, long lifetimeMs, String tag) {
        this.item = this.track = this.media = this.id = item;
        this.note = note;
        this.position = position;
        this.minRetries = minRetries;
        this.timeoutMs = timeoutMs;
        this.lifetimeMs = lifetimeMs;
        this.tag = tag;
    }
}
