/*
 * Holds a danmaku source with its title trimmed into text, using "" when the source or its title
 * is null; tags starts as the immutable Collections.EMPTY_LIST until reassigned, and width and
 * height start at 0.
 */
package app.player;

import java.util.Collections;
import java.util.List;

import app.media.DanmakuSource;

public final class PlaybackTextInfo {
    public final DanmakuSource source;
    public final String text;
    public List tags = Collections.EMPTY_LIST;
    public int width;
    public int height;

    public PlaybackTextInfo(DanmakuSource source) {
        this.source = source;
        String raw = source == null ? null : source.title;
        this.text = raw == null ? "" : raw.trim();
    }
}
