/*
 * Handles the end of playback for one SystemVideoPlayer session. A stale session token is ignored;
 * otherwise position polling stops and the bridge is asked to play the next episode.
 */
package player;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final SystemVideoPlayer owner;
    public final long session;

    public CompletionListener(SystemVideoPlayer owner, long session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        final long token = this.session;
        final SystemVideoPlayer owner = this.owner;
        if (!owner.isCurrentSession(token)) return;
        owner.surfaceView.removeCallbacks(owner.updater);
        owner.listener.playNextEpisode();
    }
}
