/*
 * A single Runnable serves three player kinds, and mode decides which cast applies: 0 for
 * ExoMediaPlayer, 1 for IjkVideoPlayer, anything else for SystemVideoPlayer, so mode must match
 * the player passed in or the cast throws. Each run checks that the player's session is still
 * current, reads position and duration, and passes them with a buffered value to the cache proxy
 * when one exists. It then reports position and duration to the callback and reposts itself on the
 * player's view after 250 ms. A failed check ends the chain, since nothing is reposted.
 */
package player;

import app.playback.cache.VodCacheSession;

import app.catalog.PlayerBridge;

// Reports the playback position every 250 ms while the player's session is still current.
public final class PositionPoller implements Runnable {
   public final int mode;
   public final VideoPlayer player;
   public final PlayerBridge callback;

   public PositionPoller(VideoPlayer player, PlayerBridge callback, int mode) {
      this.mode = mode;
      this.player = player;
      this.callback = callback;
   }

   public final void run() {
      switch(this.mode) {
      case 0:
         // The stored pendingSeekPosition holds the session that PlayerEventListener.t recorded
         // when it started this poller.
         if(ExoMediaPlayer.isCurrentSession((ExoMediaPlayer)this.player, ((ExoMediaPlayer)this.player).pendingSeekPosition)) {
            long position = ((ExoMediaPlayer)this.player).exoPlayer.h();
            long duration = ((ExoMediaPlayer)this.player).exoPlayer.l();
            ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer)this.player;
            // The buffered value goes only to the proxy, while the callback gets position and
            // duration alone.
            long buffered = exoMediaPlayer.exoPlayer.c();
            if(exoMediaPlayer.proxyServer != null) {
               exoMediaPlayer.proxyServer.updateProgress(position, duration, buffered);
            }

            this.callback.updatePlaybackPosition(position, duration);
            ((ExoMediaPlayer)this.player).playerView.removeCallbacks(this);
            // The chain stops when m() returns 1, the same state in which PlayerEventListener.t
            // removes the poller.
            if(((ExoMediaPlayer)this.player).exoPlayer.m() != 1) {
               ((ExoMediaPlayer)this.player).playerView.postDelayed(this, 250L);
            }
         }
         break;
      case 1:
         // This branch reposts unconditionally while the session is current, so only a session
         // change or an outside removal stops it.
         if(((IjkVideoPlayer)this.player).isCurrentSession(((IjkVideoPlayer)this.player).preparedSession)) {
            long position = ((IjkVideoPlayer)this.player).getCurrentPosition();
            long duration = ((IjkVideoPlayer)this.player).getDuration();
            VodCacheSession proxy = ((IjkVideoPlayer)this.player).proxy;
            if(proxy != null) {
               proxy.updateProgress(position, duration, ((IjkVideoPlayer)this.player).bufferedPosition);
            }

            this.callback.updatePlaybackPosition(position, duration);
            ((IjkVideoPlayer)this.player).surfaceView.removeCallbacks(this);
            ((IjkVideoPlayer)this.player).surfaceView.postDelayed(this, 250L);
         }
         break;
      default:
         // This branch additionally requires prepared, so no position is read before the player is
         // ready, and the chain ends if it is not.
         if(((SystemVideoPlayer)this.player).isCurrentSession(((SystemVideoPlayer)this.player).preparedSession) && ((SystemVideoPlayer)this.player).prepared) {
            long position = ((SystemVideoPlayer)this.player).getCurrentPosition();
            long duration = ((SystemVideoPlayer)this.player).getDuration();
            VodCacheSession proxy = ((SystemVideoPlayer)this.player).proxy;
            if(proxy != null) {
               proxy.updateProgress(position, duration, ((SystemVideoPlayer)this.player).bufferedPosition);
            }

            this.callback.updatePlaybackPosition(position, duration);
            ((SystemVideoPlayer)this.player).surfaceView.removeCallbacks(this);
            ((SystemVideoPlayer)this.player).surfaceView.postDelayed(this, 250L);
         }
      }

   }
}
