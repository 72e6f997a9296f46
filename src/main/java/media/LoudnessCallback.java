package media;

import app.danmaku.DataHolder;

/**
 * The loudness controller's listener for one DataHolder codec set; the default update applies the
 * controller's parameters unchanged.
 */
public final class LoudnessCallback implements LoudnessListener {
    public final DataHolder holder;

    public LoudnessCallback(DataHolder holder) {
        this.holder = holder;
    }
}
