/*
 * Forwards the callbacks of one ijk media player to the host IjkVideoPlayer and its PlayerBridge
 * listener. Any callback whose token no longer matches the host's current session is dropped, so a
 * released or replaced player cannot disturb the new one. Preparation applies the stored speed,
 * reports the video size, starts playback if the host wants it, records the prepared session and
 * restarts the position poller on the surface view's queue. Info, seek and size events refresh the
 * size and position. Completion stops the poller, marks the buffer as full and asks for the next
 * episode.
 */
package player;

import android.view.View;

import app.catalog.PlayerBridge;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PlayerListener implements
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener {
    public final IjkVideoPlayer playback;
    /**
     * Session identifier this listener was created for; every callback compares it with the host
     * through isCurrentSession before doing anything else.
     */
    public final long token;

    public PlayerListener(IjkVideoPlayer host, long token) {
        this.playback = host;
        this.token = token;
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        IjkVideoPlayer host = playback;
        PositionPoller poller = host.updater;
        View view = host.surfaceView;
        // Stale session: return before the speed, size, prepared marker or poller are touched.
        if (!host.isCurrentSession(token)) {
            return;
        }
        // A player that rejects setSpeed throws IllegalStateException; swallowing it lets the size
        // report, the start and the polling below still run.
        try {
            host.player.setSpeed(host.speed);
        } catch (IllegalStateException ignored) {
        }
        host.listener.onVideoSizeReady(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        if (host.playing) {
            mediaPlayer.start();
        }

        // Remember the prepared session and restart position polling.
        host.preparedSession = token;
        // Removing the poller before posting it means repeated prepares do not queue extra copies
        // of it.
        view.removeCallbacks(poller);
        view.post(poller);
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
        IjkVideoPlayer host = playback;
        PlayerBridge hostListener = host.listener;
        // Stale events are reported as handled; only unrecognised codes for the current session
        // return false.
        if (!host.isCurrentSession(token)) {
            return true;
        }
        if (what == 3) {
            hostListener.onFirstFrameRendered();
            return true;
        }
        // This code reports size, position and first frame together, combining what the
        // neighbouring codes each report separately.
        if (what == 10008) {
            hostListener.onVideoSizeReady(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            hostListener.updatePlaybackPosition(host.getCurrentPosition(), host.getDuration());
            hostListener.onFirstFrameRendered();
            return true;
        }
        if (what == 10100) {
            hostListener.onVideoSizeReady(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            hostListener.updatePlaybackPosition(host.getCurrentPosition(), host.getDuration());
            return true;
        }
        if (what == 701) {
            hostListener.onBuffering();
            return true;
        }
        if (what == 702) {
            hostListener.onVideoSizeReady(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            hostListener.updatePlaybackPosition(host.getCurrentPosition(), host.getDuration());
            return true;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
        IjkVideoPlayer host = playback;
        if (host.isCurrentSession(token)) {
            host.bufferedPosition = IjkVideoPlayer.computeBufferedPosition(
                    percent,
                    host.getCurrentPosition(),
                    host.getDuration()
            );
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mediaPlayer) {
        IjkVideoPlayer host = playback;
        PlayerBridge hostListener = host.listener;
        if (!host.isCurrentSession(token)) {
            return;
        }
        hostListener.onVideoSizeReady(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        hostListener.updatePlaybackPosition(host.getCurrentPosition(), host.getDuration());
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {
        IjkVideoPlayer host = playback;
        if (!host.isCurrentSession(token)) {
            return;
        }
        host.listener.onVideoSizeReady(width, height);
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        IjkVideoPlayer host = playback;
        if (!host.isCurrentSession(token)) {
            return true;
        }
        // The message carries the player's what and extra codes separated by a slash; true is
        // returned whether or not the session is current.
        host.listener.onPlaybackError("IJK播放器错误 " + what + "/" + extra);
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        IjkVideoPlayer host = playback;
        if (!host.isCurrentSession(token)) {
            return;
        }
        host.surfaceView.removeCallbacks(host.updater);
        // Max keeps the buffered position from moving backwards and makes it reach at least the
        // full duration before the next episode is requested.
        host.bufferedPosition = Math.max(host.bufferedPosition, host.getDuration());
        host.listener.playNextEpisode();
    }
}
