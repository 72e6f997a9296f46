/*
 * Finishes preparation for one SystemVideoPlayer session, ignoring stale tokens. It applies the
 * settings recorded while the player was unprepared (speed, seek, play request), reports the video
 * size, and restarts position polling.
 */
package player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.View;

import media.AudioUtils;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final SystemVideoPlayer owner;
    public final long session;

    public PreparedListener(SystemVideoPlayer owner, long session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        final SystemVideoPlayer owner = this.owner;
        final Runnable updater = owner.updater;
        final View surface = owner.surfaceView;
        final long token = this.session;
        if (!owner.isCurrentSession(token)) return;
        owner.prepared = true;
        // PlaybackParams exist only from API 23; if the platform rejects the speed, the exception
        // is ignored and preparation carries on.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                AudioUtils.setPlaybackSpeed(params, owner.speed);
                player.setPlaybackParams(params);
            } catch (IllegalStateException | IllegalArgumentException ignored) { }
        }
        // -1 means no seek is queued; seekTo calls made before preparation are replayed here.
        if (owner.pendingSeek >= 0L) {
            player.seekTo((int) owner.pendingSeek);
            owner.pendingSeek = -1L;
        }
        owner.listener.onVideoSizeReady(player.getVideoWidth(), player.getVideoHeight());
        if (owner.playing) player.start();
        owner.preparedSession = token;
        // Removing first keeps only one poller queued, even if an earlier post is still pending.
        surface.removeCallbacks(updater);
        surface.post(updater);
    }
}
