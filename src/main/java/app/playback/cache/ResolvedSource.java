/*
 * Carries a registered source's key and URL; VodCacheSession reads label as its cache key and
 * detail as its source URL, and only kind 1 prints both.
 */
package app.playback.cache;

public final class ResolvedSource {
    public final int kind;
    public final String label;
    public final String detail;

    public ResolvedSource(int type, String key, String url) {
        this.kind = type;
        this.label = key;
        this.detail = url;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return this.label + ", " + this.detail;
            default:
                return super.toString();
        }
    }
}
