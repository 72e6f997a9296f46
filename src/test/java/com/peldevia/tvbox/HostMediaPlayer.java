package com.peldevia.tvbox;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric's MediaPlayer leaves out: as on a device, it keeps its playback
 * params, it reads the length of each source it is given from the stream (A.w_2.lengthMs: an
 * ended HLS playlist's segments, else unknown, -1, with no end), a source it can't read fails to
 * prepare, and it reports the first frame shown once playing.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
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
        // Robolectric's player refuses a source it has no media info for: prepare then takes it at
        // once, and it completes at the length; an unknown length has its end out of reach.
        if (getMediaInfo(dataSource) == null) {
            MediaInfo info;
            try {
                long length = A.w_2.lengthMs(ReflectionHelpers.getField(dataSource, "dataSource"));
                info = new MediaInfo(length > 0 ? (int) length : Integer.MAX_VALUE, 0);
                info.duration = length > 0 ? (int) length : -1;
            } catch (java.io.IOException e) {
                // Never prepared: prepareAsync reports the error.
                info = new MediaInfo(0, -1);
            }
            addMediaInfo(dataSource, info);
        }
        super.doSetDataSource(dataSource);
    }

    @Override
    @Implementation
    protected void prepareAsync() {
        super.prepareAsync();
        if (getMediaInfo().getPreparationDelay() < 0) {
            new Handler(Looper.getMainLooper()).post(() -> invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }
}
