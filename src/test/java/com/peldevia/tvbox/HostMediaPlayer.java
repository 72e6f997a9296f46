package com.peldevia.tvbox;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that Robolectric's MediaPlayer leaves out: as on a device, it keeps its playback
 * params, it knows the media of each source it is given (a device reads it from the stream), and
 * it reports the first frame shown once playing.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    /** The stand-in's stream, stubs/server/media/hls/index.m3u8: three segments of 4 s. */
    static final int STREAM_MS = 12_000;

    PlaybackParams params = new PlaybackParams().allowDefaults();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    @Override
    public void doStart() {
        super.doStart();
        // Once playing, a device's player reports its first frame shown.
        new Handler(Looper.getMainLooper()).post(() -> invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0));
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        // Robolectric's player refuses a source it has no media info for: prepare then takes it at once.
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(STREAM_MS, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
