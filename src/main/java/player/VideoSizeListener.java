/*
 * Passes MediaPlayer video size changes from one SystemVideoPlayer session on to the bridge. A
 * listener whose session token is no longer current drops the event.
 */
package player;

import android.media.MediaPlayer;

import app.catalog.PlayerBridge;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final SystemVideoPlayer owner;
    public final long session;

    public VideoSizeListener(SystemVideoPlayer owner, long session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        final long token = this.session;
        final SystemVideoPlayer owner = this.owner;
        final PlayerBridge listener = owner.listener;
        if (owner.isCurrentSession(token)) listener.onVideoSizeReady(width, height);
    }
}
