/*
 * Reports a system MediaPlayer error for the current session only. The owner is marked unprepared,
 * position polling stops, and the bridge gets a "system player error" message ending in the
 * what/extra codes.
 */
package player;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final SystemVideoPlayer owner;
    public final long session;

    public ErrorListener(SystemVideoPlayer owner, long session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        final long token = this.session;
        final SystemVideoPlayer owner = this.owner;
        if (owner.isCurrentSession(token)) {
            owner.prepared = false;
            owner.surfaceView.removeCallbacks(owner.updater);
            owner.listener.onPlaybackError("系统播放器错误 " + what + "/" + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
