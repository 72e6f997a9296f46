package player;

import android.view.View;

import java.util.Map;

/**
 * Contract shared by the player backends. Positions and durations are in milliseconds;
 * setProxyDataSource() opens the source through a local cache session.
 */
public interface VideoPlayer {
    void setDataSource(String url, Map headers);
    void attachSurface();
    void start();
    void pause();
    void stop();
    void seekTo(long positionMs);
    boolean isPlaying();
    long getCurrentPosition();
    long getDuration();
    long getBufferedPosition();
    long getPositionHint();
    long getTcpSpeed();
    int getPlayerType();
    View getView();

    void release();

    void setSubtitle(String url);
    void setSpeed(float speed);

    void setProxyDataSource(String url, Map headers);

    void selectDefaultTrack();

    void setAudioTrack(String id);

    void setCachePaused(boolean paused);

    void reset();

    /** Returns this backend's actual playback-speed capability. */
    PlaybackSpeedRange getPlaybackSpeedRange();

    /**
     * Render pressure (dropped frames) on or off: while it is on, the playback cache stops
     * downloading ahead, so the decoder keeps the CPU and I/O.
     */
    default void setActive(boolean underPressure) {
        setCachePaused(underPressure);
    }
}
