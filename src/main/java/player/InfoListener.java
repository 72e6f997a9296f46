/*
 * Forwards MediaPlayer info events for one SystemVideoPlayer session to the bridge: first rendered
 * frame, buffering start, and buffering end, which is passed on as the current video size.
 */
package player;

import android.media.MediaPlayer;

import app.catalog.PlayerBridge;

public final class InfoListener implements MediaPlayer.OnInfoListener {
    public final SystemVideoPlayer owner;
    public final long session;

    public InfoListener(SystemVideoPlayer owner, long session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        final SystemVideoPlayer owner = this.owner;
        final PlayerBridge listener = owner.listener;
        final long token = this.session;
        // Events from a replaced session are swallowed by returning true, so they never reach the
        // bridge.
        if (!owner.isCurrentSession(token)) return true;

        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            listener.onFirstFrameRendered();
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            listener.onBuffering();
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            listener.onVideoSizeReady(player.getVideoWidth(), player.getVideoHeight());
            return true;
        }
        // Other info codes are returned as unhandled.
        return false;
    }
}
