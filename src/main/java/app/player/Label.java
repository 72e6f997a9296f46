/*
 * Pairs a DanmakuSource style with text that is trimmed, with null turned into an empty string.
 */
package app.player;

import app.media.DanmakuSource;

public final class Label {
    public final DanmakuSource style;
    public final String text;

    public Label(DanmakuSource paramDanmakuSource, String paramString) {
        this.style = paramDanmakuSource;
        this.text = paramString == null ? "" : paramString.trim();
    }
}
