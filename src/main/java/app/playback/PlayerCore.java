package app.playback;

import android.view.Surface;

import util.VideoConfig;

/**
 * Decides when each video frame is released: it keeps the playback state (0 no frame shown,
 * 1 first frame due, 2 first frame shown, 3 playing), the speed and the surface, and drops frames
 * that are late.
 */
public final class PlayerCore {
    public final PlaybackTimer timer = new PlaybackTimer();
    public VideoConfig config;
    public long lastPositionUs = -9223372036854775807L;
    public long startTimeUs = -9223372036854775807L;
    public long pendingStartUs = -9223372036854775807L;
    public int playbackState;
    public float speed = 1.0f;
    public float pixelAspectRatio = 1.0f;
    public boolean synchronizing;
    public boolean ended;
    public Surface surface;

    public void applySpeed(float pixelAspectRatio) {
        this.pixelAspectRatio = pixelAspectRatio;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.timer.refresh(false);
    }

    public void signalEndOfStream() {
        this.ended = true;
    }

    public void setSynchronizing(boolean synchronizing) {
        this.synchronizing = synchronizing;
    }

    /** Frames may be dropped only while playing, or when forced. */
    public boolean tryToDrop(boolean force) {
        return force || this.playbackState == 3;
    }

    public void setSurface(Surface surface) {
        if (this.surface != surface) {
            this.surface = surface;
            // A new surface has shown nothing yet.
            this.playbackState = Math.min(this.playbackState, 1);
            this.timer.refresh(true);
        }
    }

    public void clearOutput() {
        this.playbackState = Math.min(this.playbackState, 1);
    }

    /** A new stream: mode 0 shows its first frame at once, other modes wait for playback. */
    public void onStreamChanged(int mode) {
        if (this.playbackState > 1) {
            this.playbackState = mode == 0 ? 1 : 2;
        }
        this.ended = false;
    }

    /** Records a frame as released at positionUs; the first release moves the state on. */
    public void onFrameReleased(long positionUs) {
        this.lastPositionUs = positionUs;
        this.timer.positionUs = positionUs;
        this.playbackState = Math.max(this.playbackState, 2);
    }
}
