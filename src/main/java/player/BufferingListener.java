/*
 * Turns the system MediaPlayer's buffering percentage into a millisecond position stored on the
 * owning SystemVideoPlayer. It does this only while the session token the listener was built with
 * is still current.
 */
package player;

import android.media.MediaPlayer;

public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    public final SystemVideoPlayer owner;
    public final long session;

    public BufferingListener(SystemVideoPlayer owner, long session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        final SystemVideoPlayer owner = this.owner;
        if (owner.isCurrentSession(session)) {
            owner.bufferedPosition = IjkVideoPlayer.computeBufferedPosition(percent, owner.getCurrentPosition(), owner.getDuration());
        }
    }
}
